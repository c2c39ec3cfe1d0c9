package com.solberix.transports;

import com.pubnub.api.Callback;

/**
 * Pubnub callback that keeps the default handling of every event.
 */

final class PlaceholderPubnubCallback extends Callback {

}
