/*
 * Delivers an upload result to an ActivityLogMediaUpload.Listener. Kind 0 carries a
 * PbUpload.Message, from which the signed URL of the sample-file-did-upload part is passed to
 * onSignedUrl. Any other kind carries a WebSocketException, which goes to onError.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog.upload;

import com.eldalix.ttm.backend.common.core.network.websockets.WebSocketException;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

import pb.PbUpload;

public final class ActivityLogUploadResultNotifier implements SafeListener.SafeListenerCallback {

    public final int kind;
    public final Object payload;

    public ActivityLogUploadResultNotifier(int kind, Object payload) { this.kind = kind; this.payload = payload; }

    @Override
    public final void call(Object listener) {
        // The payload type must match the kind, or the cast throws ClassCastException at delivery.
        switch (this.kind) {

            case 0:
                ActivityLogMediaUpload.Listener uploadListenerA = (ActivityLogMediaUpload.Listener) listener;
                PbUpload.Message msg = (PbUpload.Message) this.payload;
                uploadListenerA.onSignedUrl(msg.getSampleFileDidUploadMessage().getSignedUrl());
                break;

            default:
                ActivityLogMediaUpload.Listener uploadListenerB = (ActivityLogMediaUpload.Listener) listener;
                WebSocketException e = (WebSocketException) this.payload;
                uploadListenerB.onError(e);
        }
    }
}
