/*
 * Holds the device name and family name of a device asking to pair. They are set either directly
 * or from a received RequestPairingMessage. Both fields are final, so a PairingDevice does not
 * change after construction.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;

public class PairingDevice {

    public final String deviceName;
    public final String familyName;

    public PairingDevice(String deviceName, String familyName, DeviceType deviceType) {
        this.deviceName = deviceName;
        this.familyName = familyName;
    }

    public PairingDevice(CommonMessages.RequestPairingMessage requestPairingMessage) {
        String deviceName = requestPairingMessage.getDeviceName();
        String familyName = requestPairingMessage.getFamilyName();
        Jid from = requestPairingMessage.getFrom();
        DeviceType deviceType = DeviceType.fromResource(from.resource);

        this.deviceName = deviceName;
        this.familyName = familyName;
    }

}
