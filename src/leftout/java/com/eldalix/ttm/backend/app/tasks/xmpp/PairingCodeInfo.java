package com.eldalix.ttm.backend.app.tasks.xmpp;

import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.core.network.parseapi.ParseUser;

import java.util.Date;

/**
 * Represents information about user and pairing code.
 */
public class PairingCodeInfo {
    public final String code;
    public final Jid jid;
    public final boolean isConsumed;

    /**
     * Only code, jid and isConsumed are kept; the jid string is parsed once here.
     */
    public PairingCodeInfo(String jid, String code, String timeCreated, Date timeCreated1, ParseUser personInfo, boolean isConsumed) {
        this.code = code;
        this.isConsumed = isConsumed;
        this.jid = Jid.fromString(jid);
    }

}
