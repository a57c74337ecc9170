/*
 * Maps an upload state code to a listener call. Kind 0 calls onPrepared, and any other kind calls
 * onCompleted. ActivityLogMediaUpload sends 0 on the prepare acknowledgement and 1 when the upload
 * finishes.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog.upload;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

public final class ActivityLogUploadStateNotifier implements SafeListener.SafeListenerCallback
{
    public final int kind;

    public ActivityLogUploadStateNotifier(int kind) { this.kind = kind; }

    @Override
    public final void call(Object listener) {
        switch (this.kind) {
            case 0:
                ActivityLogMediaUpload.Listener uploadListenerA = (ActivityLogMediaUpload.Listener) listener;
                uploadListenerA.onPrepared();
                break;

            default:
                ActivityLogMediaUpload.Listener uploadListenerB = (ActivityLogMediaUpload.Listener) listener;
                uploadListenerB.onCompleted();
        }
    }
}
