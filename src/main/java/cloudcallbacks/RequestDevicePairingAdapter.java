package cloudcallbacks;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;
import com.eldalix.ttm.backend.common.tasks.pairing.DevicePairingCloudCode;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingParseCallback;

import org.json.JSONObject;

/**
 * Reads the requestDevicePairing cloud function's answer for the pairing callback, as
 * PairingParseCallback's kind 0 does.
 */
public final class RequestDevicePairingAdapter implements IParseFunctionCallback {
    public final DevicePairingCloudCode.RequestDevicePairingCallback callback;

    public RequestDevicePairingAdapter(DevicePairingCloudCode.RequestDevicePairingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(JSONObject result, ParseException e) {
        new PairingParseCallback(0, callback).done(result, e);
    }
}
