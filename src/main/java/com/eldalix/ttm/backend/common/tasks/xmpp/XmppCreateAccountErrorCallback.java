/*
 * Finishes login after an account registration attempt and holds the server host, port, connection
 * type and storage ID until then. A non-null exception is logged as severe and passed to the login
 * callback as a ParseException. Null means success, and the caller gets the connection info with
 * an account whose JID and password XmppLoginManager reads back from the keychain.
 */
package com.eldalix.ttm.backend.common.tasks.xmpp;

import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;

public final class XmppCreateAccountErrorCallback implements ErrorCallback {
    public final XmppLoginManager loginManager;
    public final XmppLoginManager.XmppLoginInformationCallback loginCallback;
    public final String host;
    public final int port;
    public final XmppConnectionType connectionType;
    public final String storageId;

    public XmppCreateAccountErrorCallback(XmppLoginManager xmppLoginManager, XmppLoginManager.XmppLoginInformationCallback xmppLoginInformationCallback, String host, int port, XmppConnectionType xmppConnectionType, String storageId) {
        this.loginManager = xmppLoginManager;
        this.loginCallback = xmppLoginInformationCallback;
        this.host = host;
        this.port = port;
        this.connectionType = xmppConnectionType;
        this.storageId = storageId;
    }

    @Override
    public final void onError(Exception exc) {
        if (exc != null) {
            XmppLoginManager.logger.severe("Create new account error " + exc);
            // An exception that is not a ParseException fails this cast with ClassCastException.
            this.loginCallback.onError((ParseException) exc);
            return;
        }
        // getJid and getValidPassword throw IllegalStateException if the keychain lacks either
        // credential, so the credentials must be stored before this success path runs.
        this.loginCallback.onConnectionInfo(this.host, this.port, this.connectionType, new XmppLoginManager.XmppAccount(this.loginManager.getJid(), this.loginManager.getValidPassword()), this.storageId);
    }
}
