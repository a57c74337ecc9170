/*
 * Handles pairing requests that arrive as RequestPairingMessage on the MonitorComm event bus, and
 * answers each one to its sender. A shared pairingInProgress flag turns away a second request
 * while one is open. The handler sets the flag when it passes a request to listeners, and
 * callbacks or the refusal branches clear it. Checked requests are sorted by pairing type into
 * dispatcher events for the listeners. Confirmation goes to the Parse cloud function
 * confirmDevicePairing. Every reply is built by sendPairingResponse, which adds the user's email
 * and, in some cases, a promotion.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.comm.tasks.messages.MessageProcessor;
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsException;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.common.platform.AbstractHardwareDevice;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.OtpLoginDataCallback;
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.HotelTabletPromotion;
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.Promotion;
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.Promotions;
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType;
import com.eldalix.ttm.backend.common.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppLoginManager;

import java.util.HashMap;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import pb.PbComm;

public class PairingRequestReceiver {
    /**
     * Also read by the login callbacks in this package.
     */
    public static final Logger logger = TMLog.getLogger(PairingRequestReceiver.class, LogLevel.DEFAULT.level);

    /**
     * Set by dispatchPairingType. Cleared on refusal, on an unknown type, or by the callbacks.
     * While true, each new request gets PAIRING_IN_PROGRESS.
     */
    public boolean pairingInProgress = false;

    /**
     * Read once when the object is built, so the app session's XMPP client must already exist by
     * then.
     */
    public final Roster roster = AppSession.getInstance().xmppClient.roster;
    public final AbstractHardwareDevice hardwareDevice = CommonApp.getInstance().getHardwareDevice();

    public final MainThreadListener<PairingRequestReceiverListener> pairingListeners = new MainThreadListener<>();
    /**
     * Takes a request that listeners have approved and either refuses it for the device limit or
     * asks the cloud to confirm it. In the cloud case the result comes back later through
     * PairingResultCallback.
     */
    public final void confirmPairingRequest(final CommonMessages.RequestPairingMessage message) {
        final String pairingRequestId = message.getRequestId();
        final String confirmingDeviceJID = XmppLoginManager.getInstance().getJid().toString();

        // A freemium account may hold only one paired device. With one or more roster devices, the
        // request is refused before any cloud call.
        if(CloudAccount.isCurrentFreemium() && roster.devices.size() > 0) {
            PairingReceiverNotifier notification = new PairingReceiverNotifier(this, 1);
            pairingListeners.notifyListeners(notification);
            // Cleared before the refusal is sent, so the next request is not met with
            // PAIRING_IN_PROGRESS.
            pairingInProgress = false;

            // there is already one paired device - tell the client that it is not possible to add another one
            sendPairingResponse(message, PbComm.RequestPairingResult.EXCEEDED_DEVICE_LIMIT, null, null);

        } else {
            final String confirmingPairingType = message.getPairingType().toString();

            // The receiver is handed in twice. The callback holds the original message so its
            // reply can name the same request.
            PairingResultCallback callback = new PairingResultCallback(this, this, message, 0);

            HashMap<String, Object> callParams = new HashMap<>();
            // The cloud function matches the request by these three keys. The pairing type is sent
            // as its enum name.
            callParams.put("pairingRequestId", pairingRequestId);
            callParams.put("confirmingDeviceJID", confirmingDeviceJID);
            callParams.put("confirmingPairingType", confirmingPairingType);

            ParseCloud.callFunction("confirmDevicePairing", callParams, new ErrorCallbackAdapter(callback, 1), true);
        }
    }

    /**
     * Registering here is what routes RequestPairingMessage events to handlePairingRequestMessage.
     */
    public PairingRequestReceiver() {
        MonitorComm.eventBus.register(this);
    }

    /**
     * Marks pairing as open and gives listeners a dispatcher event for the request's pairing-type
     * group.
     */
    public final void dispatchPairingType(final CommonMessages.RequestPairingMessage message) {
        pairingInProgress = true;

        // The kind of device is read from the resource part of the sender's JID.
        DeviceType deviceType = DeviceType.fromResource(message.getFrom().resource);

        // pairing types are grouped by their ordinal
        switch (message.getPairingType().ordinal()) {
            // For example, a type with ordinal 4 falls into the third group and is dispatched with
            // code 2.
            case 0:
                pairingListeners.notifyListeners(new PairingRequestDispatcher(this, message, deviceType, 0));
                break;

            case 1:
            case 2:
                pairingListeners.notifyListeners(new PairingRequestDispatcher(this, message, deviceType, 1));
                break;

            case 3:
            case 4:
                pairingListeners.notifyListeners(new PairingRequestDispatcher(this, message, deviceType, 2));
                break;

            case 5:
                pairingListeners.notifyListeners(new PairingRequestDispatcher(this, message, deviceType, 3));
                break;

            // Unknown types only release the flag. No listener is told and no reply is sent.
            default:
                pairingInProgress = false;
                break;
        }
    }

    /**
     * Builds and sends the reply to the request's sender. If there is no current cloud account, it
     * only logs, and the requester gets no answer.
     */
    public final void sendPairingResponse(CommonMessages.RequestPairingMessage message, PbComm.RequestPairingResult result,
            String deviceJid, String deviceName) {
        // Taken fresh from the app here rather than from the hardwareDevice field.
        String hardwareName = CommonApp.getInstance().getHardwareDevice().getDeviceName();
        if (CloudAccount.getCurrentAccount() != null) {
            CloudAccount account = CloudAccount.getCurrentAccount();
            String userEmail = (String) ParseCurrentUser.instance.data.get("email");
            // The current Parse user's email wins. The account email is used only when the user
            // data has none.
            String email = userEmail != null ? userEmail : account.getEmail();
            PbComm.PairingType pairingType = message.getPairingType();
            Promotion promotion;
            // With the hotel-tablet promotion on, non-premium users get it whatever the pairing
            // type, and premium users get none. With it off, only INITIAL pairing carries the
            // active promotion.
            if (CommonConfiguration.getInstance().hotelTabletPromotionEnabled) {
                if (!CloudAccount.isCurrentPremium()) {
                    promotion = new HotelTabletPromotion(hardwareDevice.getManufacturer(), hardwareDevice.getModel());
                } else {
                    promotion = null;
                }
            } else if (pairingType == PbComm.PairingType.INITIAL) {
                promotion = Promotions.getInstance().getActivePromotion();
            } else {
                promotion = null;
            }
            CommonMessages.RequestPairingResponseMessage response = new CommonMessages.RequestPairingResponseMessage(
                    message.getPairingType(), message.getRequestId(), result, deviceJid, deviceName, hardwareName,
                    email, promotion != null ? promotion.toProto() : null);
            MessageProcessor processor = MonitorComm.getMessageProcessor();
            Jid from = message.getFrom();
            // Sent back to the JID the request came from.
            MonitorComm.sendItem(from, response);
        } else {
            CrashlyticsLogger.logException(new CrashlyticsException("No cound account", "testing", null));
            logger.severe("CloudAccount.current() is null! Should not happen");
        }
    }

    @Subscribe
    public void handlePairingRequestMessage(CommonMessages.RequestPairingMessage message) {
        // Checked first, so an open pairing blocks every new request, whatever its source.
        if (pairingInProgress) {
            sendPairingResponse(message, PbComm.RequestPairingResult.PAIRING_IN_PROGRESS, null, null);
            return;
        }
        int sourceOrdinal = message.getPairingSource().ordinal();
        // Requests from the second source go straight to listeners without a code check and
        // without setting the flag. Other sources are dropped silently.
        if (sourceOrdinal != 0) {
            if (sourceOrdinal == 1) {
                pairingListeners.notifyListeners(new PairingEventNotifier(this, message, 1));
            }
        } else {
            // requests from the first pairing source must carry the current security code
            String securityCode = message.getSecurityCode();
            CommonApp app = CommonApp.getInstance();
            AutoPairingBroadcaster broadcaster;
            // Reads the broadcaster under the app's lock, since it is held on the shared app
            // object.
            synchronized (app) {
                broadcaster = app.autoPairingBroadcaster;
            }
            // A code mismatch refuses the request before anything is dispatched.
            if (!securityCode.equals(broadcaster.securityCode)) {
                pairingInProgress = false;
                sendPairingResponse(message, PbComm.RequestPairingResult.FAILED, null, null);
                return;
            }
            dispatchPairingType(message);
        }
    }

    /**
     * Turns an OTP login result into a reply to the original request: FAILED on error, or ACCEPTED
     * with the generated JID and name on success. Both paths clear the in-progress flag first. On
     * success it then tells listeners through an event built from pairingReceiver.
     */
    static class OtpLoginCallback implements OtpLoginDataCallback {
        public final PairingRequestReceiver receiver;
        public final CommonMessages.RequestPairingMessage message;
        public final PairingRequestReceiver pairingReceiver;

        public OtpLoginCallback(CommonMessages.RequestPairingMessage message, PairingRequestReceiver receiver,
                PairingRequestReceiver pairingReceiver) {
            this.receiver = receiver;
            this.message = message;
            this.pairingReceiver = pairingReceiver;
        }

        @Override
        public final void onError(@Nonnull Exception e) {
            receiver.pairingInProgress = false;
            final PbComm.RequestPairingResult requestPairingResult = PbComm.RequestPairingResult.FAILED;
            receiver.sendPairingResponse(message, requestPairingResult, null, null);
        }

        @Override
        public final void onOtpGenerated(@Nonnull String initiatorJID, @Nonnull String initiatorName) {
            receiver.pairingInProgress = false;
            final PbComm.RequestPairingResult requestPairingResult = PbComm.RequestPairingResult.ACCEPTED;
            receiver.sendPairingResponse(message, requestPairingResult, initiatorJID, initiatorName);

            PairingEventNotifier notification = new PairingEventNotifier(pairingReceiver, message, 0);
            receiver.pairingListeners.notifyListeners(notification);
        }
    }
}
