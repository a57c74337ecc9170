package recorder;

import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.RequestDevicePairingError;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.SendPairingRequestCallback;

import javax.annotation.Nullable;

/**
 * Adapts a pairing request's SendPairingRequestCallback to the ErrorCallback that the send helpers
 * take: no error is success, any error is FAILED.
 */
public final class SendPairingRequestAdapter implements ErrorCallback {
    public final SendPairingRequestCallback callback;

    public SendPairingRequestAdapter(SendPairingRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(@Nullable Exception e) {
        callback.onResult(e == null ? null : RequestDevicePairingError.FAILED);
    }
}
