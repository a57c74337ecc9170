package com.eldalix.ttm.backend.common.tasks.pairing;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.tasks.xmpp.PairingCodeInfo;

import javax.annotation.Nullable;

/**
 * Both success and failure arrive through this one method rather than through separate callbacks.
 */
public interface IPairingCodeInfoCallback {

    /**
     * @param pairingCodeInfo        Pairing code info. NULL if error occurred.
     * @param pairingCodeInfoError   Error information. NULL if all went well.
     */
    @ObjectiveCName("onResult:error:")
    void onResult(@Nullable PairingCodeInfo pairingCodeInfo, @Nullable GetPairingCodeInfoError pairingCodeInfoError);

}
