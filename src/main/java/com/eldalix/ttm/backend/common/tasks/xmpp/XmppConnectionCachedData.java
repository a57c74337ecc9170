package com.eldalix.ttm.backend.common.tasks.xmpp;

import org.json.JSONObject;

/**
 * The answer of getXmppServer as kept in the memory cache under "xmppConnectionData": server,
 * port, storage id and "classic" or "quickLogin".
 */
public class XmppConnectionCachedData {
    public String serverAddress;
    public int serverPort;
    public String storageId;
    public XmppConnectionType connectionType;

    public XmppConnectionCachedData() {
    }

    public XmppConnectionCachedData(JSONObject json) {
        serverAddress = json.optString("serverAddress");
        serverPort = json.optInt("serverPort");
        storageId = json.optString("storageId");
        connectionType = "quickLogin".equals(json.optString("connectionType"))
                ? XmppConnectionType.QUICK_LOGIN_OVER_TLS : XmppConnectionType.CLASSIC;
    }
}
