package com.eldalix.ttm.backend.monitors.configuration;

import com.eldalix.ttm.backend.common.configuration.CommonConfiguration;

/**
 * The configuration of the baby and pet monitors: the XMPP resource, the upload server, the app's
 * web addresses and the monitor features it offers. Addresses are settings (see
 * {@link CommonConfiguration#setting}), by default this machine.
 */
public class MonitorsConfiguration extends CommonConfiguration {

    public static MonitorsConfiguration getInstance() {
        return (MonitorsConfiguration) instance;
    }

    public String xmppResource = setting("xmppResource", "android");
    public String uploadServerUrl = setting("uploadServerUrl", "ws://127.0.0.1:1337/upload");
    public String appURL = setting("appURL", "http://127.0.0.1/app");
    public String termsURL = setting("termsURL", "http://127.0.0.1/terms");
    public String connectionLostHelpURL = setting("connectionLostHelpURL", "http://127.0.0.1/connection-help");
    public String statusPageURL = setting("statusPageURL", "http://127.0.0.1/status");
    public String feedbackEmail = setting("feedbackEmail", "feedback@localhost");
    // DNS-SD service type this device advertises itself under for pairing: the one the wizard browses for
    public String serviceType = setting("serviceType", discoveryKey);
    // First part of the names of the activity-log files this app shares
    public String fileNamePrefix = setting("fileNamePrefix", appName);

    public boolean multiStationEnabled = true;
    public boolean nightModeSupported = true;
    public boolean nightLightEnabled = true;
    public boolean screenDimmingDisabled = false;
    public boolean backgroundMonitoringEnabledByDefault = true;
    public boolean lullabiesEnabled = true;
    public boolean remoteLullabiesEnabled = true;
    public boolean commandsEnabled = true;
    public boolean dogCommandsEnabled = false;
    public boolean scheduledMonitoringEnabled = true;
    public boolean isScheduledStartEnabled = true;
    public boolean hotelPromotionEnabled = false;
}
