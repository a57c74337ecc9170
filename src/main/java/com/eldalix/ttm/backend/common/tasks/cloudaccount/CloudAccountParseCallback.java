package com.eldalix.ttm.backend.common.tasks.cloudaccount;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A merged account cloud function callback. Type 3 reads generateOtp's answer: the error, or the
 * result's authId and otp, goes to the OTP callback (target).
 */
public final class CloudAccountParseCallback implements IParseFunctionCallback {

    public final int type;

    public final Object target;

    public CloudAccountParseCallback(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void done(JSONObject result, ParseException e) {
        switch (this.type) {
            case 3:
                OtpLoginDataCallback completion = (OtpLoginDataCallback) this.target;
                if (e != null) {
                    completion.onError(e);
                    return;
                }
                try {
                    JSONObject otpData = result.getJSONObject("result");
                    completion.onOtpGenerated(otpData.getString("authId"), otpData.getString("otp"));
                } catch (JSONException jsonException) {
                    completion.onError(jsonException);
                }
                return;
        }
    }
}
