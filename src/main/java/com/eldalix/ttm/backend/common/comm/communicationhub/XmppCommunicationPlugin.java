/*
 * XMPP transport plugin that is proxied through a server, has no single remote jid, accepts every
 * jid and uses the platform's shared inbound side.
 */
package com.eldalix.ttm.backend.common.comm.communicationhub;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.TransportMethod;

import javax.annotation.Nonnull;

public class XmppCommunicationPlugin extends CommunicationPlugin {
    public XmppCommunicationPlugin() {
        // Proxied, with no single remote jid; the inbound side comes from the CommonPlatformClasses
        // singleton.
        super(TransportMethod.XMPP, true, null, "defaultXmpp",
                CommonPlatformClasses.getInstance().communicationPlugin);

        AppSession.getInstance();
    }

    @Override
    public boolean canHandle(@Nonnull Jid jid) {
        // Every jid is accepted, so isAvailableFor here depends only on whether the inbound side
        // reports ready.
        return true;
    }
}
