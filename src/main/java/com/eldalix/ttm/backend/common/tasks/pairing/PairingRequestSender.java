/*
 * Starts a pairing from this side and handles the reply. requestDevicePairing calls the cloud
 * function requestDevicePairing with this device's full JID and the target's bare JID. On success
 * it stores the returned request id in pendingRequestId and, depending on the returned action,
 * sends a plain RequestPairingMessage, sends one carrying OTP login data, or hands the decision to
 * listeners. Replies arrive at handleRequestPairingResponseMessage. It acts only on the pending
 * id, turns the result into listener events, logs in with the received OTP for two accepted
 * pairing types, and then clears pendingRequestId.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.RequestDevicePairingError;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.SendPairingRequestCallback;
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.Promotion;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;

import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pairinglambdas.PairingRefusedNotifier;
import pairinglambdas.DevicesPairingCallback;
import pairinglambdas.PairingAcceptedNotifier;

import recorder.SendPairingRequestAdapter;

import cloudcallbacks.LogInOtpCallback;
import cloudcallbacks.RequestDevicePairingAdapter;

import pb.PbComm;

/**
 * Sends pairing requests and handles their responses
 */
public class PairingRequestSender implements ManualRelease {
    /**
     * Holds the id of the request awaiting a reply; while it is null, every reply is ignored. It
     * is set on cloud success and cleared after a matching reply.
     */
    public String pendingRequestId = null;
    public final WeakMainThreadListener<PairingRequestSenderListener> listeners = new WeakMainThreadListener<>();

    /**
     * Generates OTP login data and sends a pairing request containing it
     */
    public static void sendOtpPairingRequest(PairingRequestSender sender, PbComm.PairingSource pairingSource, PbComm.PairingType pairingType,
            Jid targetJID, String requestId, String accountId, ErrorCallback callback) {
        // The familyName slot of the request is filled from the hardware device name, and
        // deviceName from the account's display name.
        String familyName = CommonApp.getInstance().getHardwareDevice().getDeviceName();
        String deviceName = CloudAccount.getCurrentAccount().getDisplayName();
        // The OTP is requested asynchronously. OtpPairingRequestCallback carries every value
        // needed to build and send the message once the login data arrives, and it reports through
        // callback.
        CloudAccount.requestOtp(new OtpPairingRequestCallback(sender, pairingType, pairingSource, requestId, familyName,
                deviceName, accountId, targetJID, callback));
    }

    /**
     * Sends a pairing request without OTP login data
     */
    public static void sendPairingRequest(PairingRequestSender sender, PbComm.PairingSource pairingSource, Jid targetJID,
            String requestId, String accountId, PbComm.PairingType pairingType, ErrorCallback callback) {
        String familyName = CommonApp.getInstance().getHardwareDevice().getDeviceName();
        String deviceName = CloudAccount.getCurrentAccount().getDisplayName();
        // With no login data, the authId and otp slots stay null.
        CommonMessages.RequestPairingMessage message = new CommonMessages.RequestPairingMessage(pairingType, pairingSource, requestId,
                familyName, deviceName, null, null, accountId);
        MonitorComm.sendItem(targetJID, message);
        // Completion is reported through callback.onError with null right after sending, without
        // waiting for the other side's reply.
        callback.onError(null);
    }

    /**
     * Requests device pairing in the cloud and continues according to the returned action
     */
    public final void requestDevicePairing(final PbComm.PairingSource pairingSource, final Jid targetJID, final String chosenFamilyName, final String accountId, final SendPairingRequestCallback callback) {
        final Jid myJid = XmppLoginManager.getInstance().getJid();

        DevicePairingCloudCode.RequestDevicePairingCallback sentPairingCallback = new DevicePairingCloudCode.RequestDevicePairingCallback() {
            // A single adapter per request wraps the caller's SendPairingRequestCallback, so the
            // send helpers can report through a plain ErrorCallback.
            public final ErrorCallback errorCallback = new SendPairingRequestAdapter(callback);

            @Override
            public void onError(@Nonnull RequestDevicePairingError error) {
                // Cloud failures go straight to the caller and leave pendingRequestId unchanged.
                callback.onResult(error);
            }

            @Override
            public void onSuccess(@Nonnull String requestId, @Nonnull String action) {
                // The id is stored before anything is sent, so a reply that comes back quickly can
                // still match it.
                pendingRequestId = requestId;
                // The cloud's action picks the pairing type. The THEIR_FAMILY actions send a plain
                // request, OUR_FAMILY, OUR_FAMILY_CREATE and INITIAL add OTP login data, and
                // DEVICES asks the listener first. An unknown action does nothing and
                // leaves pendingRequestId set.
                switch (action) {
                    case "THEIR_FAMILY_CREATE":
                        sendPairingRequest(PairingRequestSender.this, pairingSource, targetJID, requestId, accountId, PbComm.PairingType.THEIR_FAMILY_CREATE, errorCallback);
                        break;
                    case "THEIR_FAMILY":
                        sendPairingRequest(PairingRequestSender.this, pairingSource, targetJID, requestId, accountId, PbComm.PairingType.THEIR_FAMILY, errorCallback);
                        break;
                    case "OUR_FAMILY":
                        sendOtpPairingRequest(PairingRequestSender.this, pairingSource, PbComm.PairingType.OUR_FAMILY, targetJID, requestId, accountId, errorCallback);
                        break;
                    case "INITIAL":
                        sendOtpPairingRequest(PairingRequestSender.this, pairingSource, PbComm.PairingType.INITIAL, targetJID, requestId, accountId, errorCallback);
                        break;
                    case "DEVICES": {
                        String familyName = CommonApp.getInstance().getHardwareDevice().getDeviceName();
                        String deviceName = CloudAccount.getCurrentAccount().getDisplayName();
                        // DEVICES sends nothing yet. DevicesPairingCallback gets every value
                        // needed to send later, plus the chosen family name.
                        PairingRequestSender.this.listeners.notifyListener(new DevicesPairingCallback(PairingRequestSender.this, chosenFamilyName, targetJID, pairingSource, requestId,
                                familyName, deviceName, accountId, errorCallback), false);
                        break;
                    }
                    case "OUR_FAMILY_CREATE":
                        sendOtpPairingRequest(PairingRequestSender.this, pairingSource, PbComm.PairingType.OUR_FAMILY_CREATE, targetJID, requestId, accountId, errorCallback);
                        break;
                    default:
                        break;
                }
            }
        };

        HashMap<String, Object> parameters = new HashMap<>();
        // This device is identified by its full JID and the target by its bare JID.
        parameters.put("myJID", myJid.getFullJid());
        parameters.put("requestedJID", targetJID.getBareJid());
        ParseCloud.callFunction("requestDevicePairing", parameters,
                new RequestDevicePairingAdapter(sentPairingCallback), true);
    }

    /**
     * Handles received request pairing responses
     *
     * @param message message
     */
    @Subscribe
    public void handleRequestPairingResponseMessage(CommonMessages.RequestPairingResponseMessage message) {
        // A reply with a different id, or one arriving when no request is pending, is ignored
        // entirely.
        if (pendingRequestId != null && message.getRequestId().equals(pendingRequestId)) {
            // The device type comes from the resource part of the replier's JID.
            DeviceType deviceType = DeviceType.fromResource(message.getFrom().resource);
            // cases are ordinals of the pairing result
            switch (message.getResult().ordinal()) {
                // Results 1 and 3 map to refusal kind 1 and result 2 to refusal kind 0. For
                // example, result 3 notifies PairingRefusedNotifier with kind 1.
                case 1:
                case 3:
                    listeners.notifyListener(new PairingRefusedNotifier(this, deviceType, 1), false);
                    break;
                case 2:
                    listeners.notifyListener(new PairingRefusedNotifier(this, deviceType, 0), false);
                    break;
                case 4:
                    // Result 4 means the other side has hit its freemium limit.
                    listeners.notifyListener(listener -> listener.onPairingNotPossible(this, deviceType, PairingRequestSenderError.RECEIVER_FREEMIUM_LIMIT), false);
                    break;
                case 0:
                    // Result 0 is acceptance; the device details come from the reply.
                    PairingDevice pairingDevice = new PairingDevice(message.getDeviceName(), message.getFamilyName(), deviceType);
                    // cases are ordinals of the pairing type
                    switch (message.getPairingType().ordinal()) {
                        // Pairing types 3 and 4 first announce onSendingSettings and then log in
                        // with the authId and otp from the reply. LogInOtpCallback carries
                        // pairingDevice on to finish the pairing.
                        case 3:
                        case 4:
                        {
                            listeners.notifyListener(listener -> listener.onSendingSettings(this), false);
                            CloudAccount.logInWithOtp(message.getAuthId(), message.getOtp(),
                                    new LogInOtpCallback(this, deviceType, message, pairingDevice), null);
                            break;
                        }
                        default:
                            listeners.notifyListener(new PairingAcceptedNotifier(this, message, pairingDevice, 0), false);
                            break;
                    }
                    break;
            }

            // Cleared after any matching reply, including an unknown result that notifies no one,
            // so later replies with this id are ignored.
            pendingRequestId = null;
        }
    }

    /**
     * The promotion a pairing reply carries: none, since its wire form (PbComm.Promotion) has no
     * fields.
     */
    @Nullable
    public static Promotion parsePromotion(@Nullable Promotion current, PbComm.Promotion promotion) {
        // Returns current unchanged, so the caller keeps whatever promotion it already had.
        return current;
    }

    @Override
    public void release() {
        listeners.release();
    }
}
