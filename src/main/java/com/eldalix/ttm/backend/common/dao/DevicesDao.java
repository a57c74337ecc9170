package com.eldalix.ttm.backend.common.dao;

import com.eldalix.ttm.backend.common.database.model.BaseDbDevice;
import com.yahoo.squidb.sql.Query;

import java.util.ArrayList;

import javax.annotation.Nullable;

/**
 * Data access object for the paired devices' rows (the names the user gave them), found by the
 * device's XMPP login. Written from its callers.
 */
public class DevicesDao extends AbstractDao<BaseDbDevice> {

    /**
     * The row of the device with this JID or XMPP login (a full or bare JID is read up to its
     * "@"), or null.
     */
    @Nullable
    public BaseDbDevice findByJid(String jid) {
        String login = jid.contains("@") ? jid.substring(0, jid.indexOf('@')) : jid;
        ArrayList<BaseDbDevice> rows = database.queryModels(BaseDbDevice.class,
                new Query(BaseDbDevice.properties).where(BaseDbDevice.xmppLogin.eq(login)).limit(1));
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Nullable
    public BaseDbDevice getById(String id) {
        return findByJid(id);
    }
}
