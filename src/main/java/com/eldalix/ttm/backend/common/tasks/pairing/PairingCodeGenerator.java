/*
 * Holds a pairing code in a static cache that every instance shares. A PairingCodeCache records
 * the code, the JID logged in when it was made, and its creation time in epoch milliseconds. A
 * reader can therefore tell whose code it is and how old it is.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class PairingCodeGenerator {

    public static final Logger logger = TMLog.getLogger(PairingCodeGenerator.class, LogLevel.info.level);

    /**
     * Null until a code is cached.
     */
    public static PairingCodeCache cache = null;

    public static class PairingCodeCache {
        @Nonnull
        public String code;
        @Nonnull
        public Jid ownerJid;
        public long createdAt;

        public PairingCodeCache(@Nonnull String code) {
            super();
            this.code = code;
            this.ownerJid = XmppLoginManager.getInstance().getJid();
            this.createdAt = System.currentTimeMillis();
        }
    }

}
