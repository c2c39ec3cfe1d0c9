package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast whose cancelling can be handed on as a {@link ToastCancelRunnable}.
 */
class SafeToast extends Toast {

    SafeToast(Context context) {
        super(context);
    }

    /**
     * Calls Toast's own cancel, even if a subclass overrides cancel.
     */
    void cancelToast() {
        super.cancel();
    }
}
