package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.tasks.purchases.promotions.Promotion;
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

/**
 * Listener for pairing request sender events
 */
public interface PairingRequestSenderListener {

    /**
     * The request has ended on the other side's acceptance (or the user ended it), so the screen
     * waiting for it can close.
     */
    void onPairingAccepted(@Nonnull PairingRequestSender pairingRequestSender);

    void onPairingRejected(@Nonnull PairingRequestSender pairingRequestSender,
                           @Nonnull DeviceType deviceType);

    /**
     * This device logs in with the family's login data and syncs its items.
     */
    void onSendingSettings(@Nonnull PairingRequestSender pairingRequestSender);

    void onPairingNotPossible(@Nonnull PairingRequestSender pairingRequestSender,
                              @Nonnull DeviceType deviceType, @Nonnull PairingRequestSenderError error);

    void onPairingSuccessful(@Nonnull PairingRequestSender pairingRequestSender,
                             @Nonnull PbComm.PairingType pairingType,
                             @Nonnull PairingDevice pairingDevice, @Nullable Promotion promotion);

    /**
     * Asks the user to approve pairing with the named device. The answer is given by calling
     * onConfirm or onReject.
     */
    void onConfirmationRequired(@Nonnull PairingRequestSender pairingRequestSender,
                                @Nonnull String deviceName, @Nonnull DeviceType deviceType,
                                @Nonnull PairingConfirmation onConfirm, @Nonnull PairingSenderFailureCallback onReject);

    /**
     * The user declined the request (PairingSenderNotifier kind 0); it ends as an accepted one
     * does for the screen waiting for it, which closes.
     */
    default void onPairingRequestDeclined(@Nonnull PairingRequestSender pairingRequestSender) {
        onPairingAccepted(pairingRequestSender);
    }

    /** The user cancelled the request (any other PairingSenderNotifier kind); as declined. */
    default void onPairingRequestCancelled(@Nonnull PairingRequestSender pairingRequestSender) {
        onPairingAccepted(pairingRequestSender);
    }
}
