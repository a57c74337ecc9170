package com.eldalix.ttm.backend.common.comm.communicationhub;

import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.TransportMethod;

import javax.annotation.Nonnull;

public class XmppCommunicationPlugin extends CommunicationPlugin {
    public XmppCommunicationPlugin() {
        // Multicast with no single remote jid; the inbound side comes from the PlatformClasses
        // singleton.
        super(TransportMethod.XMPP, true, null, "defaultXmpp",
                PlatformClasses.getInstance().communicationPlugin);

        AppSession.getInstance().getRoster();
    }

    @Override
    public boolean acceptsJid(@Nonnull Jid jid) {
        return true;
    }
}
