/*
 * PriorityRunnable whose run cancels the held SafeToast, so the cancel can be handed to an
 * executor.
 */
package io.fabric.sdk.android.services.common;

import io.fabric.sdk.android.services.concurrency.PriorityRunnable;

class ToastCancelRunnable extends PriorityRunnable {

    final SafeToast toast;

    ToastCancelRunnable(SafeToast toast) {
        this.toast = toast;
    }

    @Override
    public void run() {
        toast.cancelToast();
    }
}
