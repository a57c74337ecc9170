/*
 * Handles pairing requests that other devices send over the message bus.
 * handlePairingRequestMessage refuses any request while pairingInProgress is set. It checks
 * code-based requests against the auto-pairing broadcaster's security code and hands other sources
 * to listeners. acceptPairing sets the flag and picks a listener callback from the pairing type.
 * cloudConfirm either refuses a freemium account that already has devices or asks the cloud
 * function confirmDevicePairing to confirm. sendResponse builds every reply, and the OTP callbacks
 * use it too, clearing the same flag.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

import adapters.ParseCallbackAdapter;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentToBabySession;
import com.eldalix.ttm.backend.app.tasks.xmpp.DeviceType;
import com.eldalix.ttm.backend.app.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.core.logging.CrashlyticsException;
import com.eldalix.ttm.backend.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;

import maps.ParamMap;

import java.util.HashMap;
import java.util.logging.Logger;

import pairinglambdas.ConfirmPairingCallback;
import pairinglambdas.PairingFailedCallback;
import pairinglambdas.PairingRequestCallback;
import pairinglambdas.ReceivedPairingCallback;

import pb.PbComm;

/**
 * Handles received pairing requests
 */
public class PairingRequestReceiver {
    /**
     * Listeners that receive this receiver's events, including those raised by the OTP callbacks.
     */
    public final MainThreadListener<PairingRequestReceiverListener> listeners = new MainThreadListener<>();
    public final Roster roster;
    /**
     * Set by acceptPairing and cleared on the failure paths here and by the OTP callbacks. While
     * it is true, any new request is answered PAIRING_IN_PROGRESS.
     */
    public boolean pairingInProgress = false;
    public static final Logger logger = TMLog.getLogger(ParentToBabySession.class, LogLevel.info.level);

    public PairingRequestReceiver() {
        roster = AppSession.getInstance().getRoster();
        // Registering with the bus is what delivers RequestPairingMessage to
        // handlePairingRequestMessage.
        MonitorComm.eventBus.register(this);
    }

    /**
     * Replies to message.getFrom(), echoing the pairing type and request id so the sender can
     * match the reply to its request. authId and otp are null except on the OTP callbacks'
     * ACCEPTED path.
     */
    public final void sendResponse(Messages.RequestPairingMessage message, PbComm.RequestPairingResult result, String authId, String otp) {
        String familyName = TTMonitorApp.getInstance().getHardwareDevice().getFamilyName();

        CloudAccount account = CloudAccount.getCurrentAccount();
        // With no current account nothing is sent, so the requester gets no reply, only a logged
        // exception.
        if (account != null) {
            String currentDeviceName = account.getDisplayName();

            MonitorComm.getMessageProcessor().send(message.getFrom(), new Messages.RequestPairingResponseMessage(
                    message.getPairingType(),
                    message.getRequestId(),
                    result,
                    authId,
                    otp,
                    familyName,
                    currentDeviceName
            ));
        }else {
            CrashlyticsLogger.logException(new CrashlyticsException("No cound account", "testing", null));
            logger.severe("CloudAccount.current() is null! Should not happen");
        }
    }

    public final void acceptPairing(Messages.RequestPairingMessage message) {
        pairingInProgress = true;
        // The device type comes from the requester's full JID.
        DeviceType deviceType = DeviceType.fromIdString(message.getFrom().getFullJid());
        // cases are ordinals of the pairing type
        switch (message.getPairingType().ordinal()) {
            case 0:
                listeners.notifyListener(new ReceivedPairingCallback(this, message, deviceType, 0), false);
                break;
            // Pairing type ordinals collapse into four listener kinds: 0 gives kind 0, 1 and 2
            // give kind 1, 3 and 4 give kind 2, and 5 gives kind 3. For example, ordinal 4
            // notifies ReceivedPairingCallback with kind 2.
            case 1:
            case 2:
                listeners.notifyListener(new ReceivedPairingCallback(this, message, deviceType, 1), false);
                break;
            case 3:
            case 4:
                listeners.notifyListener(new ReceivedPairingCallback(this, message, deviceType, 2), false);
                break;
            case 5:
                listeners.notifyListener(new ReceivedPairingCallback(this, message, deviceType, 3), false);
                break;
            default:
                // An unknown type only resets the flag; no reply is sent and no listener is told.
                pairingInProgress = false;
        }
    }

    public final void cloudConfirm(Messages.RequestPairingMessage message) {
        String pairingRequestId = message.getRequestId();
        // The cloud identifies the confirming device by this device's XMPP username.
        String confirmingDeviceJID = XmppLoginManager.getInstance().getUsername();

        // A freemium account with at least one device already in the roster is refused: listeners
        // get PairingFailedCallback kind 0, the flag is cleared, FAILED is sent, and the cloud is
        // never called.
        if(CloudAccount.isCurrentFreemium() && roster.devices.size() > 0) {
            listeners.notifyListener(new PairingFailedCallback(this, 0), false);
            pairingInProgress = false;
            sendResponse(message, PbComm.RequestPairingResult.FAILED, null, null);
            return;
        }

        String confirmingPairingType = message.getPairingType().toString();
        ConfirmPairingCallback confirmCallback = new ConfirmPairingCallback(this, this, message, 0);
        HashMap<String, Object> parameters = ParamMap.create("pairingRequestId", pairingRequestId, "confirmingDeviceJID", confirmingDeviceJID);
        parameters.put("confirmingPairingType", confirmingPairingType);

        // The cloud result reaches ConfirmPairingCallback through ParseCallbackAdapter.
        ParseCloud.callFunction(
                "confirmDevicePairing",
                parameters,
                new ParseCallbackAdapter(confirmCallback, 9), true
        );
    }

    @Subscribe
    public void handlePairingRequestMessage(Messages.RequestPairingMessage message) {
        // Only one pairing is handled at a time; the refusal leaves the flag and the pending
        // pairing untouched.
        if(pairingInProgress) {
            sendResponse(message, PbComm.RequestPairingResult.PAIRING_IN_PROGRESS, null, null);
            return;
        }

        // cases are ordinals of the pairing source
        switch (message.getPairingSource().ordinal()) {
            case 0:
                String securityCode = message.getSecurityCode();
                TTMonitorApp app = TTMonitorApp.getInstance();
                AutoPairingBroadcaster broadcaster;
                // The broadcaster reference is read under the app's lock.
                synchronized (app) {
                    broadcaster = app.autoPairingBroadcaster;
                }
                // A code match goes on to acceptPairing; a mismatch is answered FAILED straight
                // away.
                if (securityCode.equals(broadcaster.securityCode)) {
                    acceptPairing(message);
                }else {
                    pairingInProgress = false;
                    sendResponse(message, PbComm.RequestPairingResult.FAILED, null, null);
                }
                break;
            case 1:
                // Source ordinal 1 leaves the decision to listeners and sets no flag. Any other
                // source gets neither a reply nor a notification.
                listeners.notifyListener(new PairingRequestCallback(this, message, 0), false);
        }
    }
}
