/*
 * Reads saved XMPP login credentials from the platform keychain and turns them into the JID and
 * account used to sign in. A single shared instance is created lazily. The username and password
 * are written by the user-creation callback under the keys read here, and hasCredentials must be
 * true before getJid, getUsername or getAccount is called. getAccount builds on getJid, which
 * builds on getUsername, and each step repeats the credential check.
 */
package com.eldalix.ttm.backend.app.tasks.xmpp;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.configuration.MonitorConfiguration;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.core.keychain.IKeychain;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

import strings.StringConcat;

public class XmppLoginManager {
    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(XmppLoginManager.class, logLevel.level);

    public interface XmppLoginInformationCallback{
        void onLoginInformation(@Nonnull String xmppServer, int port, @Nonnull XmppAccount account, @Nonnull String resourceName);

        void onError(ParseException e);
    }

    public static class XmppAccount{
        public final Jid jid;
        public final String password;

        public XmppAccount(Jid jid, String password) {
            this.jid = jid;
            this.password = password;
        }
    }

    /**
     * Volatile so that the double-checked locking in getInstance never hands a partly built
     * manager to another thread.
     */
    public static volatile XmppLoginManager instance;
    public static XmppLoginManager getInstance() {
        if (instance == null) {
            synchronized (XmppLoginManager.class) {
                if (instance == null) {
                    instance = new XmppLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Both fields are read from the application instance when the manager is constructed, so the
     * app must exist before the first getInstance call.
     */
    public final MonitorConfiguration configuration = TTMonitorApp.getInstance().monitorConfiguration;
    public final IKeychain keychain = PlatformClasses.getInstance().createKeychain();
    public final TTMonitorApp app = TTMonitorApp.getInstance();

    @Nonnull
    public Jid getJid() {
        Preconditions.q(hasCredentials(), "Cannot get FullJID when XMPP account is not created / valid");

        String resource = app.monitorConfiguration.xmppResource;

        Preconditions.q(hasCredentials(), "Cannot get JID when XMPP account is not created / valid");
        String domain = app.monitorConfiguration.xmppDomain;

        // The full JID is username@domain/resource, so username u1, domain d and resource r give
        // u1@d/r.
        String serverFullJid = StringConcat.concat(getUsername(), "@", domain) + "/" + resource;
        Jid jid = Jid.fromString(serverFullJid);
        // Guava's checkNotNull throws NullPointerException with this message if fromString
        // returned null.
        Preconditions.checkNotNull(jid, "Cannot get JID from login info");
        return jid;
    }

    @Nonnull
    public String getUsername() {
        Preconditions.q(hasCredentials(), "Cannot get Username when XMPP account is not created / valid");
        return keychain.get("XMPPLoginUsername");
    }

    public final XmppAccount getAccount() {
        Jid jid = getJid();
        Preconditions.q(hasCredentials(), "Cannot get password when XMPP account is not created / valid");
        String password = keychain.get("XMPPLoginPassword");
        return new XmppAccount(jid, password);
    }

    public boolean hasCredentials() {
        // Both keys must be present, so a saved username without a password counts as no
        // credentials.
        return keychain.get("XMPPLoginUsername") != null && keychain.get("XMPPLoginPassword") != null;
    }
}
