package com.eldalix.ttm.backend.common.tasks.pairing;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;

import javax.annotation.Nonnull;

import pb.PbComm;

/**
 * Listener for pairing request sender events
 */
public interface PairingRequestSenderListener {

    @ObjectiveCName("pairingRequestSenderRequestSent:")
    void onRequestSent(@Nonnull PairingRequestSender pairingRequestSender);

    @ObjectiveCName("pairingRequestSenderDeviceTypeChanged:deviceType:")
    void onDeviceTypeChanged(@Nonnull PairingRequestSender pairingRequestSender,
                             @Nonnull DeviceType deviceType);

    @ObjectiveCName("pairingRequestSenderPairingDeviceReady:pairingType:device:")
    void onPairingDeviceReady(@Nonnull PairingRequestSender pairingRequestSender,
                              @Nonnull PbComm.PairingType pairingType,
                              @Nonnull PairingDevice pairingDevice);

    /**
     * Asks the user to approve pairing with the named device. The answer is given by calling
     * onConfirm or onReject.
     */
    @ObjectiveCName("pairingRequestSenderPairingConfirmRequired:deviceName:deviceType:onConfirm:onReject:")
    void onPairingConfirmRequired(@Nonnull PairingRequestSender pairingRequestSender,
                                  @Nonnull String deviceName, @Nonnull DeviceType deviceType,
                                  @Nonnull SimpleCallback onConfirm, @Nonnull SimpleCallback onReject);

    @ObjectiveCName("pairingRequestSenderPairingCompleted:")
    void onPairingCompleted(@Nonnull PairingRequestSender pairingRequestSender);

    /**
     * The Objective-C selector names the callbacks onConfirm and onReject, while the Java
     * parameters are onSuccess and onError.
     */
    @ObjectiveCName("pairingRequestSenderPermissionRequested:onConfirm:onReject:")
    void onPermissionRequested(@Nonnull PairingRequestSender pairingRequestSender, @Nonnull SimpleCallback onSuccess,
                               @Nonnull SimpleCallback onError);

    @ObjectiveCName("pairingRequestSenderPairingFailed:deviceType:")
    void onPairingFailed(@Nonnull PairingRequestSender pairingRequestSender,
                         @Nonnull DeviceType deviceType);
}
