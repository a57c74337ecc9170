/*
 * Registers a new XMPP account for this device once the hardware device is ready, then completes
 * login with it. onDone sends the device type and name to the registerXmppDevice cloud function,
 * and ParseResponseCallback routes the reply to a CreateUserCallback. Success stores the returned
 * credentials in the keychain, and failure passes the exception on; both end in
 * XmppCreateAccountErrorCallback with the server info carried here.
 */
package com.eldalix.ttm.backend.common.tasks.xmpp;

import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.core.cache.MemoryCache;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;

import java.util.HashMap;

public final class XmppDeviceRegistrationCallback implements SimpleCallback {
    public final XmppLoginManager loginManager;
    public final XmppLoginManager.XmppLoginInformationCallback loginCallback;
    public final String host;
    public final int port;
    public final XmppConnectionType connectionType;
    public final String storageId;

    public XmppDeviceRegistrationCallback(XmppLoginManager xmppLoginManager, XmppLoginManager.XmppLoginInformationCallback xmppLoginInformationCallback, String host, int port, XmppConnectionType xmppConnectionType, String storageId) {
        this.loginManager = xmppLoginManager;
        this.loginCallback = xmppLoginInformationCallback;
        this.host = host;
        this.port = port;
        this.connectionType = xmppConnectionType;
        this.storageId = storageId;
    }

    @Override
    public final void onDone() {
        // Built first so that both outcomes of the cloud call end in one place that still knows
        // the server chosen earlier.
        XmppCreateAccountErrorCallback xmppCreateAccountErrorCallback = new XmppCreateAccountErrorCallback(this.loginManager, this.loginCallback, this.host, this.port, this.connectionType, this.storageId);
        CommonApp commonApp = this.loginManager.app;
        DeviceType deviceType = commonApp.getHardwareDevice().getDeviceType();
        String deviceName = commonApp.getHardwareDevice().getDeviceName();
        OriginalMonitorApi.CreateUserCallback createUserCallback = new OriginalMonitorApi.CreateUserCallback() {
            @Override
            public void onError(ParseException e) {
                xmppCreateAccountErrorCallback.onError(e);
            }

            @Override
            public void onAccountCreated(String username, String password) {
                // The keychain is written before onError(null) because that path builds the
                // account through getJid and getValidPassword, which read these entries and throw
                // if they are missing.
                loginManager.keychain.put("XMPPLoginUsername", username);
                loginManager.keychain.put("XMPPLoginPassword", password);
                xmppCreateAccountErrorCallback.onError(null);
            }
        };
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceType", deviceType.value);
        params.put("deviceName", deviceName);
        // A new account invalidates the cached server info
        MemoryCache.getInstance().entries.remove("xmppConnectionData");
        // Kind 2 falls into the default branch of ParseResponseCallback, which casts the target to
        // CreateUserCallback and hands it the new credentials or the error.
        ParseCloud.callFunction("registerXmppDevice", params, new ParseResponseCallback(2, createUserCallback), false);
    }
}
