/*
 * Keeps this device's XMPP credentials in the platform keychain and drives login: find the server,
 * make sure an account exists, then report both. requestXmppServer answers from the
 * xmppConnectionData memory cache unless the entry is missing or due for refresh; otherwise it
 * calls the getXmppServer cloud function through ParseResponseCallback. login drops keychain
 * credentials that have no cloud account behind them, registers a new device account through
 * XmppDeviceRegistrationCallback when none is left, and reports host, port, type, account and
 * storage ID to the caller. The getValid accessors and getJid throw unless both keychain entries
 * exist.
 */
package com.eldalix.ttm.backend.common.tasks.xmpp;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.android.ttmonitor.ui.parent_station.ActionRunnable;
import com.eldalix.android.ttmonitor.ui.parent_station.CallbackAdapter;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.cache.MemoryCache;
import com.eldalix.ttm.backend.common.core.keychain.IKeychain;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

import org.json.JSONObject;

public class XmppLoginManager {
    public static final LogLevel debugLevel = LogLevel.NORMAL;
    public static final Logger logger = TMLog.getLogger(XmppLoginManager.class, debugLevel.level);
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully constructed manager.
     */
    public static volatile XmppLoginManager instance;

    public final CommonApp app;
    public final MonitorsConfiguration configuration;
    public final IKeychain keychain;

    /**
     * Reads the app, configuration and keychain singletons, so these must be ready before the
     * first getInstance call.
     */
    public XmppLoginManager() {
        this.app = CommonApp.getInstance();
        this.configuration = MonitorsConfiguration.getInstance();
        keychain = CommonPlatformClasses.getInstance().getKeychain();
    }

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

    public final String getPassword() {
        return keychain.get("XMPPLoginPassword");
    }

    /** The XMPP login of this device (its username), as the cloud functions name it. */
    public final String getXmppLogin() {
        return getUsername();
    }

    public final String getUsername() {
        return keychain.get("XMPPLoginUsername");
    }

    /**
     * Builds username@xmppDomain/xmppResource from the keychain and configuration; for example,
     * user u1 with domain d and resource r gives u1@d/r. Throws IllegalStateException without a
     * valid account and NullPointerException if Jid.parse returns null.
     */
    @Nonnull
    public final Jid getJid() {
        if (!hasValidAccount()) {
            // These messages never contain the password: they show *** when one exists and null
            // when it does not.
            throw new IllegalStateException("No valid XMPP account - username: " + getUsername() + ", password: " + (getPassword() != null ? "***" : null));
        }
        String resource = configuration.xmppResource;
        if (!hasValidAccount()) {
            throw new IllegalStateException("No valid XMPP account - username: " + getUsername() + ", password: " + (getPassword() != null ? "***" : null));
        }
        return Preconditions.checkNotNull(Jid.parse(getValidUsername() + "@" + configuration.xmppDomain + "/" + resource), "Cannot get JID from login info");
    }

    @Nonnull
    public final String getValidPassword() {
        if (!hasValidAccount()) {
            throw new IllegalStateException("Cannot get password - no valid XMPP account - username: " + getUsername() + ", password: " + (getPassword() != null ? "***" : null));
        }
        return getPassword();
    }

    @Nonnull
    public final String getValidUsername() {
        if (!hasValidAccount()) {
            throw new IllegalStateException("Cannot get username - no valid XMPP account - username: " + getUsername() + ", password: " + (getPassword() != null ? "***" : null));
        }
        return getUsername();
    }

    /**
     * Valid means both keychain entries are non-null; empty strings still count as present.
     */
    public final boolean hasValidAccount() {
        return (getUsername() == null || getPassword() == null) ? false : true;
    }

    @ObjectiveCName("requestXmppServer:")
    public final void requestXmppServer(XmppLoginInformationCallback xmppLoginInformationCallback) {
        // Every path below answers the caller through this adapter, whether the data comes from
        // the cache or from the cloud reply.
        CallbackAdapter callbackAdapter = new CallbackAdapter(this, 17, xmppLoginInformationCallback);
        XmppConnectionCachedData xmppConnectionCachedData = null;
        JSONObject cachedJson = MemoryCache.getInstance().getJson("xmppConnectionData");
        if (cachedJson != null) {
            xmppConnectionCachedData = new XmppConnectionCachedData(cachedJson);
        }
        // Example: with a cached entry and shouldRefresh false, the caller is answered at once
        // with no network call; if shouldRefresh is true or there is no entry, getXmppServer is
        // called and ParseResponseCallback kind 0 rewrites the cache.
        if (xmppConnectionCachedData != null) {
            if (MemoryCache.getInstance().shouldRefresh()) {
                ParseCloud.callFunction("getXmppServer", null, new ParseResponseCallback(0, callbackAdapter), false);
                return;
            } else {
                callbackAdapter.onXmppServer(xmppConnectionCachedData.serverAddress, xmppConnectionCachedData.serverPort, xmppConnectionCachedData.connectionType, xmppConnectionCachedData.storageId);
                return;
            }
        }
        ParseCloud.callFunction("getXmppServer", null, new ParseResponseCallback(0, callbackAdapter), false);
    }

    public static void login(XmppLoginManager xmppLoginManager, XmppLoginInformationCallback xmppLoginInformationCallback, String host, int port, XmppConnectionType xmppConnectionType, String storageId) {
        logger.info("XMPP server: " + host + ":" + port + " connection type: " + xmppConnectionType + " storageId: " + storageId);
        if (xmppLoginManager.hasValidAccount()) {
            if (debugLevel.isVerbose()) {
                logger.fine("XMPP login: " + xmppLoginManager.getValidUsername());
            }
        } else if (debugLevel.isVerbose()) {
            logger.fine("No valid XMPP account found...");
        }
        // Keychain credentials with no signed-in cloud account are unregistered on the server and
        // deleted, so the check below falls through to a fresh registration; this cleanup must
        // come before that check.
        if (CloudAccount.getCurrentAccount() == null && xmppLoginManager.hasValidAccount()) {
            logger.info("Account in keychain (" + xmppLoginManager.getJid().localPart + "), but no Parse account - can cleanup safely.");
            // The JID and password are read before the entries are removed, since both accessors
            // throw once the entries are gone.
            Jid jid = xmppLoginManager.getJid();
            String validPassword = xmppLoginManager.getValidPassword();
            ActionRunnable actionRunnable = new ActionRunnable(2);
            // The keychain entries are removed unconditionally once this call returns; its reply
            // goes through ParseResponseCallback kind 1 to the ActionRunnable.
            ParseCloud.callFunction("unregisterXmppDevice", ImmutableMap.of("username", jid.localPart, "password", validPassword), new ParseResponseCallback(1, actionRunnable), true);
            xmppLoginManager.keychain.remove("XMPPLoginUsername");
            xmppLoginManager.keychain.remove("XMPPLoginPassword");
        }
        if (!xmppLoginManager.hasValidAccount()) {
            // Registration waits until the hardware device is ready, because it needs the device
            // type and name; the caller is answered later through XmppCreateAccountErrorCallback.
            xmppLoginManager.app.getHardwareDevice().runWhenReady(new XmppDeviceRegistrationCallback(xmppLoginManager, xmppLoginInformationCallback, host, port, xmppConnectionType, storageId));
        } else {
            // Existing credentials skip registration, and the caller is answered immediately.
            xmppLoginInformationCallback.onConnectionInfo(host, port, xmppConnectionType, new XmppAccount(xmppLoginManager.getJid(), xmppLoginManager.getValidPassword()), storageId);
        }
    }

    /**
     * Final result of login: connection info with an account, or the ParseException that stopped
     * registration.
     */
    public interface XmppLoginInformationCallback {
        void onConnectionInfo(@Nonnull String host, int port, XmppConnectionType xmppConnectionType, @Nonnull XmppAccount xmppAccount, @Nonnull String storageId);

        void onError(ParseException parseException);
    }

    /**
     * Pairs the full JID with its password for the login callback; both fields are final.
     */
    public static class XmppAccount {
        public final Jid jid;
        public final String password;

        public XmppAccount(Jid jid, String password) {
            this.jid = jid;
            this.password = password;
        }
    }
}
