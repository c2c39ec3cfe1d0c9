/*
 * Holds an advertising ID with its limit-ad-tracking flag as an immutable value, with equals and
 * hashCode built on both fields so two fetched results can be compared.
 */
package io.fabric.sdk.android.services.common;

class AdvertisingInfo {

    public final String advertisingId;
    public final boolean limitAdTrackingEnabled;

    AdvertisingInfo(String advertisingId, boolean limitAdTrackingEnabled) {
        this.advertisingId = advertisingId;
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AdvertisingInfo that = (AdvertisingInfo) o;

        if (limitAdTrackingEnabled != that.limitAdTrackingEnabled) {
            return false;
        }

        // Null-safe ID comparison: two null IDs count as equal, while a null and a non-null ID
        // differ.
        return !(advertisingId != null
                ? !advertisingId.equals(that.advertisingId)
                : that.advertisingId != null);
    }

    @Override
    public int hashCode() {
        int result = advertisingId != null ? advertisingId.hashCode() : 0;
        // Example: a null ID with the flag true hashes to 31 * 0 + 1 = 1; the same ID with the
        // flag false hashes to 0.
        result = 31 * result + (limitAdTrackingEnabled ? 1 : 0);
        return result;
    }
}
