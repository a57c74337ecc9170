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

/**
 * One callback for several Parse functions, picked by kind: 0 for the getXmppServer result, 1 to
 * forward only the error, and any other value for the registerXmppDevice result. The target must
 * have the type its kind expects, or the cast throws ClassCastException.
 */
public final class ParseResponseCallback implements IParseFunctionCallback {
    public final int kind;
    public final Object target;

    public ParseResponseCallback(int kindParam, Object targetParam) {
        this.kind = kindParam;
        this.target = targetParam;
    }

    @Override // com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback
    public final void done(JSONObject jSONObject, ParseException parseException) {
        int i2 = this.kind;
        Object obj2 = this.target;
        switch (i2) {
            case 0:
                OriginalMonitorApi.GetXmppServerCallback getXmppServerCallback = (OriginalMonitorApi.GetXmppServerCallback) obj2;
                XmppConnectionType xmppConnectionType = XmppConnectionType.CLASSIC;
                // On any error, fall back to the configured host, port and storage id with
                // CLASSIC. This fallback is not cached, so the next request asks the server again.
                if (parseException != null) {
                    String str4 = CommonConfiguration.getInstance().xmppServerHost;
                    int i4 = CommonConfiguration.getInstance().xmppServerPort;
                    getXmppServerCallback.onXmppServer(str4, i4, xmppConnectionType, CommonConfiguration.getInstance().xmppStorageId);
                    return;
                } else {
                    JSONObject optJSONObject = jSONObject.optJSONObject("result");
                    JSONObject optJSONObject2 = optJSONObject.optJSONObject("proxy");
                    JSONObject optJSONObject3 = optJSONObject.optJSONObject("quickLogin");
                    XmppConnectionCachedData xmppConnectionCachedData = new XmppConnectionCachedData();
                    DebugSettings debugSettings = DebugSettings.getInstance();
                    XmppConnectionType xmppConnectionType2 = XmppConnectionType.QUICK_LOGIN_OVER_TLS;
                    // Quick login needs all four: the server offers it, the debug flag is off, the
                    // "use_quick_login" setting is on (default true), and the configuration
                    // enables it. The proxy needs an offer, no debug flag, and "use_proxy_server"
                    // on (default false). Otherwise the main host is used.
                    if (optJSONObject3 != null && !debugSettings.isEnabled("xmppProxyDisabled") && CommonApp.getInstance().userDefaults.getBooleanOrDefault("use_quick_login", true) && CommonConfiguration.getInstance().quickLoginEnabled) {
                        xmppConnectionCachedData.serverAddress = optJSONObject3.optString("host");
                        // Each port must be a numeric string, otherwise parseInt throws
                        // NumberFormatException.
                        xmppConnectionCachedData.serverPort = Integer.parseInt(optJSONObject3.optString("port"));
                        xmppConnectionCachedData.connectionType = xmppConnectionType2;
                    } else if (optJSONObject2 == null || debugSettings.isEnabled("xmppProxyDisabled") || !CommonApp.getInstance().userDefaults.getBooleanOrDefault("use_proxy_server", false)) {
                        xmppConnectionCachedData.serverAddress = optJSONObject.optString("host");
                        xmppConnectionCachedData.serverPort = Integer.parseInt(optJSONObject.optString("port"));
                        xmppConnectionCachedData.connectionType = xmppConnectionType;
                    } else {
                        xmppConnectionCachedData.serverAddress = optJSONObject2.optString("host");
                        xmppConnectionCachedData.serverPort = Integer.parseInt(optJSONObject2.optString("port"));
                        // The proxy route still counts as CLASSIC.
                        xmppConnectionCachedData.connectionType = xmppConnectionType;
                    }
                    String optString = optJSONObject.optString("storageId");
                    xmppConnectionCachedData.storageId = optString;
                    Preconditions.checkState(xmppConnectionCachedData.serverAddress != null && xmppConnectionCachedData.serverPort != 0 && optString != null && xmppConnectionCachedData.connectionType != null);
                    MemoryCache memoryCache = MemoryCache.getInstance();
                    JSONObject jSONObject2 = new JSONObject();
                    try {
                        jSONObject2.put("serverAddress", xmppConnectionCachedData.serverAddress);
                        jSONObject2.put("serverPort", xmppConnectionCachedData.serverPort);
                        jSONObject2.put("storageId", xmppConnectionCachedData.storageId);
                        String str3;
                        // Any type other than QUICK_LOGIN_OVER_TLS is stored as "classic", the
                        // proxy route included.
                        if (xmppConnectionCachedData.connectionType != xmppConnectionType2) {
                            str3 = "classic";
                        } else {
                            str3 = "quickLogin";
                        }
                        jSONObject2.put("connectionType", str3);
                    } catch (JSONException e) {
                        jSONObject2 = null;
                    }
                    memoryCache.put("xmppConnectionData", jSONObject2, -1L, 720000L);
                    // The callback runs only after caching, so a request made from inside it finds
                    // the new entry.
                    getXmppServerCallback.onXmppServer(xmppConnectionCachedData.serverAddress, xmppConnectionCachedData.serverPort, xmppConnectionCachedData.connectionType, xmppConnectionCachedData.storageId);
                    return;
                }
            // Passes the error on, which is null on success, and only if a target was given.
            case 1:
                ErrorCallback errorCallback = (ErrorCallback) obj2;
                if (errorCallback != null) {
                    errorCallback.onError(parseException);
                    return;
                }
                return;
            default:
                OriginalMonitorApi.CreateUserCallback createUserCallback = (OriginalMonitorApi.CreateUserCallback) obj2;
                if (parseException != null) {
                    if (createUserCallback != null) {
                        createUserCallback.onError(parseException);
                        return;
                    }
                    return;
                }
                JSONObject optJSONObject4 = jSONObject.optJSONObject("result");
                // Hands back the new credentials. Storing them is left to the target.
                String optString2 = optJSONObject4.optString("username");
                String optString3 = optJSONObject4.optString("password");
                optJSONObject4.optString("xmppName");
                if (createUserCallback != null) {
                    createUserCallback.onAccountCreated(optString2, optString3);
                    return;
                }
                return;
        }
    }
}
