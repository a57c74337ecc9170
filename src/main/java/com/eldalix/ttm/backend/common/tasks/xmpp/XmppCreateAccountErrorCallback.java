package com.eldalix.ttm.backend.common.tasks.xmpp;

import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;

/**
 * Handles both outcomes of account creation: a non-null exception is reported as an error, while
 * null means success and produces connection info.
 */
public final class XmppCreateAccountErrorCallback implements ErrorCallback {
    public final XmppLoginManager loginManager;
    public final XmppLoginManager.XmppLoginInformationCallback loginCallback;
    public final String host;
    public final int port;
    public final XmppConnectionType connectionType;
    public final String storageId;

    public XmppCreateAccountErrorCallback(XmppLoginManager xmppLoginManager, XmppLoginManager.XmppLoginInformationCallback xmppLoginInformationCallback, String str, int i, XmppConnectionType xmppConnectionType, String str2) {
        this.loginManager = xmppLoginManager;
        this.loginCallback = xmppLoginInformationCallback;
        this.host = str;
        this.port = i;
        this.connectionType = xmppConnectionType;
        this.storageId = str2;
    }

    @Override // com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback
    public final void onError(Exception exc) {
        XmppLoginManager.XmppLoginInformationCallback xmppLoginInformationCallback = this.loginCallback;
        String str = this.host;
        int i = this.port;
        XmppConnectionType xmppConnectionType = this.connectionType;
        String str2 = this.storageId;
        XmppLoginManager xmppLoginManager = this.loginManager;
        if (exc != null) {
            XmppLoginManager.logger.severe("Create new account error " + exc);
            // The cast requires a ParseException; any other exception type throws
            // ClassCastException here.
            xmppLoginInformationCallback.onError((ParseException) exc);
            return;
        }
        // Needs both credentials already in the keychain, otherwise getJid throws
        // IllegalStateException.
        xmppLoginInformationCallback.onConnectionInfo(str, i, xmppConnectionType, new XmppLoginManager.XmppAccount(xmppLoginManager.getJid(), xmppLoginManager.getValidPassword()), str2);
    }
}
