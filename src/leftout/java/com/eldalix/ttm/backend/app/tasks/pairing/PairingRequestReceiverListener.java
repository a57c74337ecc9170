/*
 * Callbacks that PairingRequestReceiver raises while it handles a received pairing request; the UI
 * implements them. Each method carries an ObjectiveCName giving its Objective-C selector, which
 * has one label per parameter. Several hand over a pair of SimpleCallback values, one to go on
 * with the pairing and one to reject it, so the pairing waits on whichever the implementer
 * invokes. The request-shaped callbacks differ in what they report about the requester: only a
 * device name and type, or also a family name, or a createFamily flag.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.tasks.xmpp.DeviceType;
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

/**
 * Listener for pairing requests
 */
public interface PairingRequestReceiverListener {

    /**
     * The two callbacks let the user accept or refuse the cloud confirmation step.
     */
    @ObjectiveCName("pairingRequestReceiverCloudConfirmRequired:onConfirm:onReject:")
    void onCloudConfirmRequired(@Nonnull PairingRequestReceiver receiver,
                                @Nonnull SimpleCallback onConfirm, @Nonnull SimpleCallback onReject);

    /**
     * Reports the requesting device's details together with its pairing type.
     */
    @ObjectiveCName("pairingRequestReceiverDevicePairingReceived:pairingType:pairingDevice:")
    void onPairingDeviceReceived(@Nonnull PairingRequestReceiver receiver,
                                 @Nonnull PbComm.PairingType pairingType, @Nonnull PairingDevice pairingDevice);

    @ObjectiveCName("pairingRequestReceiverPairingCompleted:")
    void onPairingCompleted(@Nonnull PairingRequestReceiver receiver);

    /**
     * A plain request offers only accept and reject, with no details about the requester.
     */
    @ObjectiveCName("pairingRequestReceiverRequestReceived:onAccept:onReject:")
    void onRequestReceived(@Nonnull PairingRequestReceiver receiver,
                           @Nonnull SimpleCallback onAccept, @Nonnull SimpleCallback onReject);

    @ObjectiveCName("pairingRequestReceiverRemoteConfirm:onConfirm:onReject:")
    void onRemoteConfirm(@Nonnull PairingRequestReceiver receiver,
                         @Nonnull SimpleCallback onConfirm, @Nonnull SimpleCallback onReject);

    /**
     * familyName is non-null here, unlike in onTheirFamilyPairingRequest.
     */
    @ObjectiveCName("pairingRequestReceiverFamilyPairingRequestReceived:deviceName:familyName:deviceType:onConfirm:onReject:")
    void onFamilyPairingRequest(@Nonnull PairingRequestReceiver receiver,
                                @Nonnull String deviceName, @Nonnull String familyName,
                                @Nonnull DeviceType deviceType, @Nonnull SimpleCallback onConfirm, @Nonnull SimpleCallback onReject);

    /**
     * Carries no details beyond the receiver.
     */
    @ObjectiveCName("pairingRequestReceiverRequestFreemiumError:")
    void onRequestPairingFreemiumError(@Nonnull PairingRequestReceiver receiver);

    @ObjectiveCName("pairingRequestReceiverInitialPairingRequestReceived:deviceName:deviceType:onConfirm:onReject:")
    void onInitialPairingRequest(@Nonnull PairingRequestReceiver receiver,
                                 @Nonnull String deviceName, @Nonnull DeviceType deviceType,
                                 @Nonnull SimpleCallback onConfirm, @Nonnull SimpleCallback onReject);

    /**
     * familyName may be null, so implementations must handle a requester without one.
     */
    @ObjectiveCName("pairingRequestReceiverTheirFamilyPairingRequestReceived:deviceName:familyName:deviceType:onConfirm:onReject:")
    void onTheirFamilyPairingRequest(@Nonnull PairingRequestReceiver receiver,
                                     @Nonnull String deviceName, @Nullable String familyName,
                                     @Nonnull DeviceType deviceType, @Nonnull SimpleCallback onConfirm, @Nonnull SimpleCallback onReject);

    /**
     * createFamily tells the implementer whether a family is to be created along with the pairing.
     */
    @ObjectiveCName("pairingRequestReceiverDevicesPairingRequestReceived:deviceName:deviceType:createFamily:onConfirm:onReject:")
    void onDevicesPairingRequest(@Nonnull PairingRequestReceiver receiver,
                                 @Nonnull String deviceName, @Nonnull DeviceType deviceType, boolean createFamily,
                                 @Nonnull SimpleCallback onConfirm, @Nonnull SimpleCallback onReject);
}
