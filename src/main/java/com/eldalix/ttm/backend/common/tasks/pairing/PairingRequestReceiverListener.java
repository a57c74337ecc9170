package com.eldalix.ttm.backend.common.tasks.pairing;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

/**
 * Class for receiving pairing communication. All methods are called in main thread.
 */
public interface PairingRequestReceiverListener {

    /**
     * Action when we receive a pairing request.
     * @param pairingRequestReceiver Request receiver.
     * @param deviceJID The JID of the requesting device.
     * @param descriptionType Type of the device.
     * @param notifier Notifier for confirm action.
     * @param failNotifier Notifier for fail action.
     */
    @ObjectiveCName("onPairingRequest:deviceJID:descriptionType:confirmPair:failPair:")
    void onPairingRequest(@Nonnull PairingRequestReceiver pairingRequestReceiver, @Nonnull String deviceJID, @Nonnull DeviceType descriptionType, @Nonnull PairingRequestNotifier notifier, @Nonnull PairingRequestNotifier failNotifier);

    /**
     * Action when the pairing type was changed.
     * @param pairingReceiver PairingRequestReceiver that shifted paring type.
     * @param type - selected pairing type
     * @param device the paired device
     */
    @ObjectiveCName("onPairingTypeChanged:pairingType:device:")
    void onPairingTypeChanged(@Nonnull PairingRequestReceiver pairingReceiver, @Nonnull PbComm.PairingType type, @Nonnull PairingDevice device);

    /**
     * Action when the pairing was accepted.
     * @param pairingReceiver Request pairingReceiver.
     * @param respondersJID The JID of the responder.
     * @param respondersName The name of the responder.
     * @param deviceType Type of the the device.
     * @param notifier Notifier for confirm action.
     * @param failNotifier Notifier for fail action.
     */
    @ObjectiveCName("onPairingAccepted:respondersJID:respondersName:forDevice:confirmPair:failPair:")
    void onPairingAccepted(@Nonnull PairingRequestReceiver pairingReceiver, @Nonnull String respondersJID, @Nonnull String respondersName, @Nonnull DeviceType deviceType, @Nonnull PairingRequestNotifier notifier, @Nonnull PairingRequestNotifier failNotifier);

    /**
     * Action when the pairing was confirmed.
     * @param pairingRequestReceiver  Receiver.
     * @param respondersJID The JID of the responder.
     * @param respondersName The name of the responder.
     * @param deviceType Type of the the device.
     * @param notifier Notifier for confirm action.
     * @param failNotifier Notifier for fail action.
     */
    @ObjectiveCName("onPairingConfirmed:atResponderSide:respondersName:forDevice:confirmPair:failPair:")
    void onPairingConfirmed(@Nonnull PairingRequestReceiver pairingRequestReceiver, @Nonnull String respondersJID, @Nullable String respondersName, @Nonnull DeviceType deviceType, @Nonnull PairingRequestNotifier notifier, @Nonnull PairingRequestNotifier failNotifier);

    /**
     * Notifies user about result of pairing
     * @param pairingRequestReceiver Request pairingRequestReceiver.
     * @param notifier service for notification messages
     * @param callback callback for the result
     */
    @ObjectiveCName("onPairingResult:confirmPair:callback:")
    void onPairingResult(@Nonnull PairingRequestReceiver pairingRequestReceiver, @Nonnull PairingRequestNotifier notifier, @Nonnull PairingFailureCallback callback);

    /**
     * Called when pairing has failed
     * @param pairingRequestReceiver Request pairingRequestReceiver.
     * @param confirmPair notifier for confirm action
     * @param failPair notifier for fail action
     */
    @ObjectiveCName("onPairingFailed:confirmPair:failPair:")
    void onPairingFailed(@Nonnull PairingRequestReceiver pairingRequestReceiver, @Nonnull PairingRequestNotifier confirmPair, @Nonnull PairingRequestNotifier failPair);

    /**
     * Called when pairing is cancelled
     * @param pairingRequestReceiver Request pairingRequestReceiver.
     */
    @ObjectiveCName("onPairingCancelled:")
    void onPairingCancelled(@Nonnull PairingRequestReceiver pairingRequestReceiver);

    /**
     * Is called for automatic pairing
     * @param pairingRequestReceiver Request pairingRequestReceiver.
     * @param initiatorJID initiator's jid
     * @param descriptionType the type of the device
     * @param autoPairImmediately true if pairing should be done immediately, false otherwise
     * @param confirmPair click listener
     * @param failPair click listener for failure action
     */
    @ObjectiveCName("onAutoPairing:initiatorJID:initiatorType:immediately:confirmPair:failPair:")
    void onAutoPairing(@Nonnull PairingRequestReceiver pairingRequestReceiver, @Nonnull String initiatorJID, @Nonnull DeviceType descriptionType, boolean autoPairImmediately, @Nonnull PairingRequestNotifier confirmPair, @Nonnull PairingRequestNotifier failPair);

    /**
     * Called when pairing is finished
     * @param pairingRequestReceiver The pairing request.
     */
    @ObjectiveCName("onPairingFinished:")
    void onPairingFinished(@Nonnull PairingRequestReceiver pairingRequestReceiver);

    /** The pairing ended well on this side; told as a pairing type change. */
    @ObjectiveCName("onPairingSucceeded:pairingType:device:")
    default void onPairingSucceeded(@Nullable PairingRequestReceiver pairingRequestReceiver, @Nonnull PbComm.PairingType pairingType, @Nonnull PairingDevice device) {
        if (pairingRequestReceiver != null) {
            onPairingTypeChanged(pairingRequestReceiver, pairingType, device);
        }
    }

    @ObjectiveCName("onIncomingPairingRequest:accept:reject:")
    void onIncomingPairingRequest(@Nonnull PairingRequestReceiver pairingRequestReceiver, @Nonnull SimpleCallback accept, @Nonnull SimpleCallback reject);

    /** A step of the accepted pairing failed: retry or cancel, as a pairing result. */
    @ObjectiveCName("onPairingError:retry:cancel:")
    default void onPairingError(@Nonnull PairingRequestReceiver pairingRequestReceiver, @Nonnull PairingRequestNotifier retry, @Nonnull PairingFailureCallback cancel) {
        onPairingResult(pairingRequestReceiver, retry, cancel);
    }
}
