/*
 * Continues the session start once XMPP login details arrive, carrying the AppSession and the
 * earlier session check result. It keeps the first XMPP domain, sets the crash-reporting user name
 * to the jid and builds an XmppConnectTask. With VALID_SESSION it also sets the crash-reporting
 * user id and runs the task at once. Any other result calls the createAnonymousAccount cloud
 * function and hands the task to a NullErrorCallback. A failure to fetch the login details is
 * reported as PARSE_SERVER_FAILURE.
 */
package com.eldalix.ttm.backend.app.tasks.applifestyle;

import accountcallbacks.CloudFunctionCallback;
import accountcallbacks.NullErrorCallback;

import cloudparams.CloudParams;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccountListener;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

import sessionhandlers.XmppConnectTask;

public class SessionLoginCallback implements XmppLoginManager.XmppLoginInformationCallback {
    public final AppSession session;
    public final ParseCurrentUser.InitialSessionCheckResult result;

    public SessionLoginCallback(AppSession appSession, ParseCurrentUser.InitialSessionCheckResult sessResult) {
        this.session = appSession;
        this.result = sessResult;
    }

    @Override
    public void onLoginInformation(String xmppServer, int xmppPort, XmppLoginManager.XmppAccount account, String domain) {
        // Only the first domain received is kept; later login information for the same session
        // leaves xmppDomain unchanged.
        if (session.xmppDomain == null) {
            session.xmppDomain = domain;
        }
        String jid = account.jid.asString();
        Preconditions.p(CrashlyticsLogger.initialized);
        CrashlyticsLogger.platformInbound.setUserName(jid);
        session.logger.info("Server: " + xmppServer + ":" + xmppPort + ", username: " + account.jid);
        session.logger.info("Current session: " + (ParseCurrentUser.instance.sessionToken != null ? "present" : "none") + ", user: " + ParseCurrentUser.instance.getObjectId());

        XmppConnectTask startTask = new XmppConnectTask(this, xmppServer, xmppPort, account);

        // Any other result, NO_SESSION included, takes the account-creation branch below.
        if (result == ParseCurrentUser.InitialSessionCheckResult.VALID_SESSION) {
            if (AppSession.logLevel.isVerbose()) {
                session.logger.fine("session exists - connect");
            }
            String userId = ParseCurrentUser.instance.getObjectId();
            Preconditions.p(CrashlyticsLogger.initialized);
            CrashlyticsLogger.platformInbound.setUserId(userId);
            startTask.run();
        } else {
            session.logger.severe("Creating new account because of session state " + result);
            if (AppSession.logLevel.isVerbose()) {
                session.logger.fine("session not exists - create");
            }

            String xmppLogin = account.jid.getUsername();
            NullErrorCallback callback = new NullErrorCallback(this, startTask);
            MulticastListener<CloudAccountListener> cloudAccountListeners = CloudAccount.listeners;
            // Only the username part of the account's jid is sent as xmppLogin, not the full jid
            // string.
            ParseCloud.callFunction("createAnonymousAccount", CloudParams.of("xmppLogin", xmppLogin), new CloudFunctionCallback(callback, 4), true);
        }
    }

    @Override
    public void onError(ParseException error) {
        session.logger.severe("Get XMPP server information failed - " + error);
        // The specific ParseException is only logged; listeners and startCallback receive the
        // shared PARSE_SERVER_FAILURE.
        AppSession.notifyConnectionError(session, AppSession.ConnectionError.PARSE_SERVER_FAILURE);
    }
}
