package com.eldalix.ttm.backend.common.tasks.xmpp;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;

/**
 * Represents information about user and pairing code.
 */
public class PairingCodeInfo {
    public final String name;
    public final Jid jid;
    public final boolean paired;

    /**
     * The jid string (the XMPP login of the device that made the code) is parsed once here.
     */
    public PairingCodeInfo(String jid, String name, boolean paired) {
        this.name = name;
        this.paired = paired;
        this.jid = Jid.fromString(jid);
    }

}
