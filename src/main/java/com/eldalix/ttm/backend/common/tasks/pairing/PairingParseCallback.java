/*
 * Turns Parse cloud-function replies into the results the pairing callbacks expect. done() tells
 * success from failure only by whether the exception is null. Kind 0 answers a device pairing
 * request. Kind 1 forwards the raw exception. Kind 2 delivers a newly generated pairing code and
 * caches it. Any other kind parses the details of a pairing code and reports them together with an
 * error classification.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.core.callbacks.ParseErrorCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseUser;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseDate;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.RequestDevicePairingError;
import com.eldalix.ttm.backend.common.tasks.xmpp.PairingCodeInfo;

import java.util.Date;

import org.json.JSONObject;

/**
 * Result handler for Parse cloud function calls. kind picks both the type target is cast to and how
 * the JSON result is read.
 */
public final class PairingParseCallback implements IParseFunctionCallback {

    public final Object target;
    public final int kind;

    public PairingParseCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void done(JSONObject response, ParseException e) {
        switch (this.kind) {
            case 0:
                DevicePairingCloudCode.RequestDevicePairingCallback requestDevicePairingCallback = (DevicePairingCloudCode.RequestDevicePairingCallback) this.target;
                if (e != null) {
                    String message = e.getMessage();
                    // errorCase maps the server message to an error: 1 gives DEVICE_NOT_FOUND, 2 gives
                    // REQUESTED_DEVICE_BELONGS_TO_ME, and 3 (any other message) gives FAILED.
                    // Nothing sets 0, which would also give FAILED.
                    char errorCase = 3;
                    // A null message becomes the empty string, which matches neither case and so
                    // ends as FAILED.
                    switch (message == null ? "" : message) {
                        case "requestedDeviceBelongsToMe":
                            errorCase = 2;
                            break;
                        case "deviceNotFound":
                            errorCase = 1;
                            break;
                        default:
                            errorCase = 3;
                            break;
                    }
                    // The ternary tests errorCase against 0, 1 and 2 in that order and falls
                    // through to FAILED. The message deviceNotFound, for example, sets 1 and is
                    // reported as DEVICE_NOT_FOUND.
                    requestDevicePairingCallback.onError(errorCase != 0 ? errorCase != 1 ? errorCase != 2 ? RequestDevicePairingError.FAILED : RequestDevicePairingError.REQUESTED_DEVICE_BELONGS_TO_ME : RequestDevicePairingError.DEVICE_NOT_FOUND : RequestDevicePairingError.FAILED);
                    return;
                }
                // On success the reply must contain a result object. If it is missing,
                // optJSONObject returns null and the next line throws NullPointerException. A
                // missing requestId or pairingType comes back from optString as an empty string,
                // not null.
                JSONObject result = response.optJSONObject("result");
                requestDevicePairingCallback.onSuccess(result.optString("requestId"), result.optString("pairingType"));
                return;
            case 1:
                ((ParseErrorCallback) this.target).onParseError(e);
                return;
            case 2:
                IGeneratePairingCodeCallback generatePairingCodeCallback = (IGeneratePairingCodeCallback) this.target;
                if (e != null) {
                    generatePairingCodeCallback.onError(e);
                    return;
                }
                // As in kind 0, a missing result object throws NullPointerException here. A
                // missing code gives the empty string, which is still cached and reported as
                // success.
                String code = response.optJSONObject("result").optString("code");
                String message2 = "Got from server " + code;
                PairingCodeGenerator.logger.info(message2);
                // Replaces the static cache on PairingCodeGenerator, so the latest code from the
                // server takes the place of any earlier one.
                PairingCodeGenerator.cache = new PairingCodeGenerator.PairingCodeCache(code);
                generatePairingCodeCallback.onSuccess(code);
                return;
            default:
                IPairingCodeInfoCallback codeInfoCallback = (IPairingCodeInfoCallback) this.target;
                if (e != null) {
                    e.printStackTrace();
                    // code_not_found gives codeNotFound, and any other message, including null,
                    // gives failed. The next check can then only change the result to codeExpired.
                    GetPairingCodeInfoError error = (e.getMessage() == null || !e.getMessage().equals("code_not_found")) ? GetPairingCodeInfoError.failed : GetPairingCodeInfoError.codeNotFound;
                    String message3 = e.getMessage() == null ? "" : e.getMessage();
                    message3.getClass();
                    if (message3.equals("code_expired")) {
                        error = GetPairingCodeInfoError.codeExpired;
                    }
                    // Every failure reports a null info object.
                    codeInfoCallback.onResult(null, error);
                    return;
                }
                JSONObject codeInfo = response.optJSONObject("result");
                // optString never returns null for a missing key; it gives the empty string. So in
                // the null test below, only the date and the user can actually be null.
                String xmppLogin = codeInfo.optString("xmppLogin");
                String deviceName = codeInfo.optString("deviceName");
                String pairingCode = codeInfo.optString("code");
                boolean paired = codeInfo.optBoolean("isPaired");
                JSONObject expirationJson = codeInfo.optJSONObject("expirationDate");
                Date date = expirationJson != null ? new ParseDate(expirationJson).date : null;
                JSONObject userJson = codeInfo.optJSONObject("user");
                ParseUser parseUser = userJson != null ? new ParseUser(userJson) : null;
                // The expiration date and the user are parsed only to check that they are present.
                // PairingCodeInfo keeps just the login, the device name and the paired flag. If
                // either the date or the user is missing, the info is null.
                PairingCodeInfo pairingCodeInfo = (xmppLogin == null || deviceName == null || pairingCode == null || date == null || parseUser == null) ? null : new PairingCodeInfo(xmppLogin, deviceName, paired);
                // An already paired code is reported as an error, but the info is passed along
                // with it, so the caller still gets the login and device name.
                if (pairingCodeInfo != null && pairingCodeInfo.paired) {
                    codeInfoCallback.onResult(pairingCodeInfo, GetPairingCodeInfoError.alreadyPaired);
                    return;
                } else {
                    // The error is null only when the info was built and isPaired is false.
                    codeInfoCallback.onResult(pairingCodeInfo, pairingCodeInfo == null ? GetPairingCodeInfoError.failed : null);
                    return;
                }
        }
    }
}
