package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.core.callbacks.ParseErrorCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseUser;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseDate;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.RequestDevicePairingError;
import com.eldalix.ttm.backend.common.tasks.xmpp.PairingCodeInfo;

import java.util.Date;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Result handler for Parse cloud function calls. i selects both the type obj is cast to and how
 * the JSON result is read.
 */
public final class PairingParseCallback implements IParseFunctionCallback {

    public final Object obj;
    public final int i;

    public PairingParseCallback(int i, Object obj) {
        this.i = i;
        this.obj = obj;
    }

    @Override
    public void done(JSONObject jSONObject, ParseException e) {
        int i = this.i;
        Object obj = this.obj;
        // 0 is a device pairing request, 1 passes only the error through, 2 generates a pairing
        // code, and any other value looks up pairing code info.
        switch (i) {
            case 0:
                DevicePairingCloudCode.RequestDevicePairingCallback requestDevicePairingCallback = (DevicePairingCloudCode.RequestDevicePairingCallback) obj;
                if (e != null) {
                    String message = e.getMessage();
                    // c maps the server message to an error: 1 gives DEVICE_NOT_FOUND, 2 gives
                    // REQUESTED_DEVICE_BELONGS_TO_ME, and 3 (any other message) gives FAILED.
                    // Nothing sets 0, which would also give FAILED.
                    char c = 3;
                    switch (message == null ? "" : message) {
                        case "requestedDeviceBelongsToMe":
                            c = 2;
                            break;
                        case "deviceNotFound":
                            c = 1;
                            break;
                        default:
                            c = 3;
                            break;
                    }
                    requestDevicePairingCallback.onError(c != 0 ? c != 1 ? c != 2 ? RequestDevicePairingError.FAILED : RequestDevicePairingError.REQUESTED_DEVICE_BELONGS_TO_ME : RequestDevicePairingError.DEVICE_NOT_FOUND : RequestDevicePairingError.FAILED);
                    return;
                }
                JSONObject optJSONObject = jSONObject.optJSONObject("result");
                requestDevicePairingCallback.onSuccess(optJSONObject.optString("requestId"), optJSONObject.optString("pairingType"));
                return;
            case 1:
                ((ParseErrorCallback) obj).onParseError(e);
                return;
            case 2:
                IGeneratePairingCodeCallback generatePairingCodeCallback = (IGeneratePairingCodeCallback) obj;
                Logger pairingCodeGenerator = PairingCodeGenerator.logger;
                if (e != null) {
                    generatePairingCodeCallback.onError(e);
                    return;
                }
                String optString = jSONObject.optJSONObject("result").optString("code");
                String message2 = "Got from server " + optString;
                PairingCodeGenerator.logger.info(message2);
                // The code is cached before onSuccess runs, so the caller already sees the cache
                // filled.
                PairingCodeGenerator.cache = new PairingCodeGenerator.PairingCodeCache(optString);
                generatePairingCodeCallback.onSuccess(optString);
                return;
            default:
                IPairingCodeInfoCallback iPairingCodeInfoCallback = (IPairingCodeInfoCallback) obj;
                if (e != null) {
                    e.printStackTrace();
                    // Only the exact message "code_not_found" gives codeNotFound. Any other
                    // message gives failed, unless the next check matches "code_expired".
                    GetPairingCodeInfoError error = (e.getMessage() == null || !e.getMessage().equals("code_not_found")) ? GetPairingCodeInfoError.failed : GetPairingCodeInfoError.codeNotFound;
                    String message3 = e.getMessage() == null ? "" : e.getMessage();
                    message3.getClass();
                    if (message3.equals("code_expired")) {
                        error = GetPairingCodeInfoError.codeExpired;
                    }
                    iPairingCodeInfoCallback.onResult(null, error);
                    return;
                }
                JSONObject optJSONObject2 = jSONObject.optJSONObject("result");
                String optString2 = optJSONObject2.optString("xmppLogin");
                String optString3 = optJSONObject2.optString("deviceName");
                String optString4 = optJSONObject2.optString("code");
                boolean optBoolean = optJSONObject2.optBoolean("isPaired");
                JSONObject optJSONObject3 = optJSONObject2.optJSONObject("expirationDate");
                Date date = optJSONObject3 != null ? new ParseDate(optJSONObject3).date : null;
                JSONObject optJSONObject4 = optJSONObject2.optJSONObject("user");
                ParseUser parseUser = optJSONObject4 != null ? new ParseUser(optJSONObject4) : null;
                // The info is built only when login, name, code, expiration date and user are all
                // present. The date and user are used only for this check.
                PairingCodeInfo pairingCodeInfo = (optString2 == null || optString3 == null || optString4 == null || date == null || parseUser == null) ? null : new PairingCodeInfo(optString2, optString3, optBoolean);
                // An already paired code is still passed to the caller, together with the
                // alreadyPaired error.
                if (pairingCodeInfo != null && pairingCodeInfo.paired) {
                    iPairingCodeInfoCallback.onResult(pairingCodeInfo, GetPairingCodeInfoError.alreadyPaired);
                    return;
                } else {
                    iPairingCodeInfoCallback.onResult(pairingCodeInfo, pairingCodeInfo == null ? GetPairingCodeInfoError.failed : null);
                    return;
                }
        }
    }
}
