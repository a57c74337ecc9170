package com.eldalix.ttm.backend.common.tasks.xmpp;

/**
 * How the XMPP server is reached: the classic connection (also through a proxy) or quick login
 * over TLS. getXmppServer offers the latter in "quickLogin"; the cache stores "classic" or
 * "quickLogin".
 */
public enum XmppConnectionType {
    CLASSIC,
    QUICK_LOGIN_OVER_TLS
}
