/*
 * Routes one Parse cloud function reply to a caller's callback, with kind choosing how target is
 * cast and how the reply is read. Kind 0 turns a getXmppServer reply into host, port, connection
 * type and storage ID, caches them as JSON under xmppConnectionData and passes them on, or falls
 * back to configured values on error. Kind 1 only forwards the exception, which may be null, to an
 * ErrorCallback. Any other kind, which XmppDeviceRegistrationCallback uses as 2, reads a newly
 * registered account's username and password for a CreateUserCallback.
 */
package com.eldalix.ttm.backend.common.tasks.xmpp;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration;
import com.eldalix.ttm.backend.common.core.cache.MemoryCache;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;
import com.eldalix.ttm.backend.common.tasks.debugsettings.DebugSettings;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParseResponseCallback implements IParseFunctionCallback {
    /**
     * Decides the branch in done and so the type target must have: 0 expects a
     * GetXmppServerCallback, 1 an ErrorCallback or null, any other value a CreateUserCallback or
     * null; a target of another type fails with ClassCastException.
     */
    public final int kind;
    public final Object target;

    public ParseResponseCallback(int kindParam, Object targetParam) {
        this.kind = kindParam;
        this.target = targetParam;
    }

    @Override
    public final void done(JSONObject response, ParseException parseException) {
        switch (this.kind) {
            case 0:
                OriginalMonitorApi.GetXmppServerCallback getXmppServerCallback = (OriginalMonitorApi.GetXmppServerCallback) this.target;
                // On a cloud error the configured host, port and storage ID are reported with
                // CLASSIC type, and the cache is left untouched.
                if (parseException != null) {
                    String host = CommonConfiguration.getInstance().xmppServerHost;
                    int port = CommonConfiguration.getInstance().xmppServerPort;
                    getXmppServerCallback.onXmppServer(host, port, XmppConnectionType.CLASSIC, CommonConfiguration.getInstance().xmppStorageId);
                    return;
                } else {
                    // A successful reply must carry a result object; its optional proxy and
                    // quickLogin children decide which address is used below.
                    JSONObject resultJson = response.optJSONObject("result");
                    JSONObject proxyJson = resultJson.optJSONObject("proxy");
                    JSONObject quickLoginJson = resultJson.optJSONObject("quickLogin");
                    XmppConnectionCachedData xmppConnectionCachedData = new XmppConnectionCachedData();
                    DebugSettings debugSettings = DebugSettings.getInstance();
                    // Quick login wins only when all four hold: quickLogin is present, the
                    // xmppProxyDisabled debug flag is off, use_quick_login is true (true when
                    // unset), and quickLoginEnabled is set in configuration. Example: a reply with
                    // both quickLogin and proxy, with use_quick_login false and use_proxy_server
                    // true, falls through to the proxy branch.
                    if (quickLoginJson != null && !debugSettings.isEnabled("xmppProxyDisabled") && CommonApp.getInstance().userDefaults.getBooleanOrDefault("use_quick_login", true) && CommonConfiguration.getInstance().quickLoginEnabled) {
                        xmppConnectionCachedData.serverAddress = quickLoginJson.optString("host");
                        // optString gives an empty string for a missing port, and parseInt then
                        // throws NumberFormatException; the other two branches read the port the
                        // same way.
                        xmppConnectionCachedData.serverPort = Integer.parseInt(quickLoginJson.optString("port"));
                        xmppConnectionCachedData.connectionType = XmppConnectionType.QUICK_LOGIN_OVER_TLS;
                    } else if (proxyJson == null || debugSettings.isEnabled("xmppProxyDisabled") || !CommonApp.getInstance().userDefaults.getBooleanOrDefault("use_proxy_server", false)) {
                        xmppConnectionCachedData.serverAddress = resultJson.optString("host");
                        xmppConnectionCachedData.serverPort = Integer.parseInt(resultJson.optString("port"));
                        xmppConnectionCachedData.connectionType = XmppConnectionType.CLASSIC;
                    } else {
                        // The proxy route still uses CLASSIC type; only the host and port differ.
                        xmppConnectionCachedData.serverAddress = proxyJson.optString("host");
                        xmppConnectionCachedData.serverPort = Integer.parseInt(proxyJson.optString("port"));
                        xmppConnectionCachedData.connectionType = XmppConnectionType.CLASSIC;
                    }
                    String storageId = resultJson.optString("storageId");
                    xmppConnectionCachedData.storageId = storageId;
                    // Throws IllegalStateException if the port parsed to 0 or any value is null,
                    // before anything is cached or reported.
                    Preconditions.checkState(xmppConnectionCachedData.serverAddress != null && xmppConnectionCachedData.serverPort != 0 && storageId != null && xmppConnectionCachedData.connectionType != null);
                    MemoryCache memoryCache = MemoryCache.getInstance();
                    JSONObject cachedJson = new JSONObject();
                    try {
                        cachedJson.put("serverAddress", xmppConnectionCachedData.serverAddress);
                        cachedJson.put("serverPort", xmppConnectionCachedData.serverPort);
                        cachedJson.put("storageId", xmppConnectionCachedData.storageId);
                        String typeName;
                        // The type is stored as a string: quickLogin for QUICK_LOGIN_OVER_TLS,
                        // classic for any other type.
                        if (xmppConnectionCachedData.connectionType != XmppConnectionType.QUICK_LOGIN_OVER_TLS) {
                            typeName = "classic";
                        } else {
                            typeName = "quickLogin";
                        }
                        cachedJson.put("connectionType", typeName);
                    } catch (JSONException e) {
                        // A JSONException leaves null to be stored instead of a partly filled
                        // object.
                        cachedJson = null;
                    }
                    memoryCache.put("xmppConnectionData", cachedJson, -1L, 720000L);
                    // The caller gets the values chosen here, not what was read back from the
                    // cache.
                    getXmppServerCallback.onXmppServer(xmppConnectionCachedData.serverAddress, xmppConnectionCachedData.serverPort, xmppConnectionCachedData.connectionType, xmppConnectionCachedData.storageId);
                    return;
                }
            case 1:
                ErrorCallback errorCallback = (ErrorCallback) this.target;
                // With a null target the reply is dropped; otherwise the exception, null on
                // success, is passed on as it is.
                if (errorCallback != null) {
                    errorCallback.onError(parseException);
                    return;
                }
                return;
            default:
                OriginalMonitorApi.CreateUserCallback createUserCallback = (OriginalMonitorApi.CreateUserCallback) this.target;
                if (parseException != null) {
                    if (createUserCallback != null) {
                        createUserCallback.onError(parseException);
                        return;
                    }
                    return;
                }
                // Reached only without an exception; the username and password from result go to
                // the callback, which in XmppDeviceRegistrationCallback stores them in the
                // keychain.
                JSONObject accountJson = response.optJSONObject("result");
                String username = accountJson.optString("username");
                String password = accountJson.optString("password");
                accountJson.optString("xmppName");
                if (createUserCallback != null) {
                    createUserCallback.onAccountCreated(username, password);
                    return;
                }
                return;
        }
    }
}
