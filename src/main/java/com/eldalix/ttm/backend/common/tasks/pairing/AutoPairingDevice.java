/*
 * Holds one nearby device found by discovery. AutoPairingDevicesDiscoverer.onServiceFound fills it
 * from the advertised id, name, code and familyName values. Only familyName may be null. toString
 * prints every field except deviceType, including the security code.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AutoPairingDevice {

    /**
     * Parsed from the advertised id; two entries count as the same device when their station JIDs
     * are equal.
     */
    @Nonnull public Jid stationJid;
    @Nullable public String familyName;

    @Nonnull public String deviceName;
    @Nonnull public DeviceType deviceType;
    @Nonnull public String securityCode;
    @Nonnull public String serviceName;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AutoPairingDevice{");
        sb.append("deviceName='").append(deviceName).append('\'');
        sb.append(", familyName='").append(familyName).append('\'');
        sb.append(", stationJID='").append(stationJid).append('\'');
        sb.append(", securityCode='").append(securityCode).append('\'');
        sb.append(", serviceName='").append(serviceName).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
