package com.eldalix.ttm.backend.common.configuration;

/**
 * The app's configuration shared by both stations: where its servers are and which features it
 * offers. The app sets {@link #instance} at start. Every server address is a setting (Java system
 * property "ttm.&lt;field&gt;"), by default this machine.
 */
public class CommonConfiguration {

    public static CommonConfiguration instance;

    public static CommonConfiguration getInstance() {
        return instance;
    }

    public static CommonConfiguration getConfig() {
        return getInstance();
    }

    /**
     * A setting of this configuration: the system property "ttm." + name, else the default.
     */
    public static String setting(String name, String defaultValue) {
        return System.getProperty("ttm." + name, defaultValue);
    }

    public String appName = setting("appName", "Monitor");
    public boolean debugMode = Boolean.parseBoolean(setting("debugMode", "false"));

    // XMPP server used when the cloud function getXmppServer cannot be reached
    public String xmppServerHost = setting("xmppServerHost", "127.0.0.1");
    public int xmppServerPort = Integer.parseInt(setting("xmppServerPort", "5222"));
    public String xmppStorageId = setting("xmppStorageId", "local");
    public String xmppDomain = setting("xmppDomain", "localhost");
    public boolean quickLoginEnabled = Boolean.parseBoolean(setting("quickLoginEnabled", "false"));
    // The XMPP server is the local (Docker) one, reached without TLS; any other requires TLS
    public boolean xmppLocalServer = Boolean.parseBoolean(setting("xmppLocalServer", "true"));

    // DNS-SD service type the pairing wizard browses for (nearby devices)
    public String discoveryKey = setting("discoveryKey", "_ttmonitor._tcp");
    public String defaultInstallationId = setting("defaultInstallationId", "local");

    // Credentials the WebRTC TURN relays accept
    public String turnUsername = setting("turnUsername", "");
    public String turnCredential = setting("turnCredential", "");

    public boolean schedulerSupported = true;
    public boolean hotelTabletPromotionEnabled = false;
    // Accounts without premium are FREEMIUM (limited features) rather than TRIAL (free time)
    public boolean freemiumEnabled = true;
    public boolean analyticsDisabled = false;
}
