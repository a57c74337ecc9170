/*
 * Drives a receiver-side pairing through its remaining steps after an earlier asynchronous step
 * finishes. Kind 0 acts on the first result: on success it picks the next step from the pairing
 * type's ordinal, which can be an OTP login, a cloud OTP generation, or immediate acceptance. Kind
 * 1 acts on the OTP login result and accepts the pairing. On error, either kind posts a
 * PairingAcceptTask to the main thread, and that task eventually leads to a FAILED response.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountParseCallback;

import java.util.HashMap;

import pb.PbComm;

public final class PairingResultCallback implements ErrorCallback {

    public final int kind;

    public final PairingRequestReceiver receiver;
    public final PairingRequestReceiver otherReceiver;
    public final CommonMessages.RequestPairingMessage request;

    public PairingResultCallback(PairingRequestReceiver pairingRequestReceiver, PairingRequestReceiver otherReceiver, CommonMessages.RequestPairingMessage requestPairingMessage, int kind) {
        this.kind = kind;

        this.receiver = pairingRequestReceiver;
        this.otherReceiver = otherReceiver;
        this.request = requestPairingMessage;
    }

    @Override
    public final void onError(Exception e) {
        switch (this.kind) {
            case 0: {
                // On error the listener chain is scheduled, the stack trace is printed, and the
                // return skips the device_paired event.
                if (e != null) {
                    PlatformThreading.runOnMainThread(new PairingAcceptTask(this.receiver, this.otherReceiver, this.request, 0));
                    e.printStackTrace();
                    return;
                }
                // Pairing types are grouped by their protobuf ordinal
                switch (this.request.getPairingType().ordinal()) {
                    case 0:
                    case 1:
                    case 2:
                        // The nested callback gets receiver as both receivers and kind 1, so the
                        // login result is handled by the default branch below.
                        CloudAccount.logInWithOtp(this.request.getAuthId(), this.request.getOtp(), new PairingResultCallback(this.receiver, this.receiver, this.request, 1), null);
                        break;
                    case 3:
                    case 4:
                        // An OTP is generated through a cloud function, and
                        // PairingRequestReceiver.OtpLoginCallback receives the result.
                        PairingRequestReceiver.OtpLoginCallback otpCallback = new PairingRequestReceiver.OtpLoginCallback(this.request, this.receiver, this.receiver);
                        ParseCloud.callFunction("generateOtp", null, new CloudAccountParseCallback(3, otpCallback), true);
                        break;
                    case 5:
                        // Ordinal 5 is accepted at once with no cloud step, and it logs an extra
                        // paired_with_friend event.
                        this.receiver.pairingInProgress = false;
                        this.receiver.sendPairingResponse(this.request, PbComm.RequestPairingResult.ACCEPTED, null, null);
                        this.receiver.pairingListeners.notifyListeners(new PairingEventNotifier(this.receiver, this.request, 2));
                        AnalyticsEventLogger.getInstance().inbound.logEvent("paired_with_friend", null);
                        break;
                    default:
                        break;
                }
                // Runs after every success branch, including unlisted ordinals, and for ordinals 3
                // and 4 before the OTP result arrives.
                AnalyticsEventLogger logger = AnalyticsEventLogger.getInstance();
                // One is added to the roster's device count, so a roster holding 2 devices logs 3.
                Integer devicesCount = AppSession.getInstance().xmppClient.roster.devices.size() + 1;
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("devices_count", devicesCount);
                logger.inbound.logEvent("device_paired", properties);
                return;
            }
            default:
                // Error task kind 1 keeps this failure on the code 11 and PairingFailureCallback
                // kind 1 path.
                if (e != null) {
                    PlatformThreading.runOnMainThread(new PairingAcceptTask(this.receiver, this.otherReceiver, this.request, 1));
                } else {
                    // The flag is cleared before the ACCEPTED response is sent and before
                    // listeners hear about success through event kind 3.
                    this.receiver.pairingInProgress = false;
                    this.receiver.sendPairingResponse(this.request, PbComm.RequestPairingResult.ACCEPTED, null, null);
                    this.receiver.pairingListeners.notifyListeners(new PairingEventNotifier(this.receiver, this.request, 3));
                }
                return;
        }
    }
}
