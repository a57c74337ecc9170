package cloudsync;

import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;

import org.json.JSONObject;

/**
 * A sync cloud function's answer; kind 5 (confirmItemSync) hands only the error, or null, on.
 */
public final class SyncResultCallback implements IParseFunctionCallback {
    public final ErrorCallback callback;
    public final int kind;

    public SyncResultCallback(ErrorCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void done(JSONObject object, ParseException e) {
        callback.onError(e);
    }
}
