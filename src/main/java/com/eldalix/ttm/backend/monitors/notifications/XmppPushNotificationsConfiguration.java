/*
 * Registers the device's push token and channel settings with the XMPP server.
 * setPushTokenChanged(true) or the awake-sleeping setter mark the settings dirty.
 * sendPushRegistration sends one IQ only when a token is set, settings are dirty and the
 * connection is up, then clears the flag, so unsent changes wait for a later call. The constructor
 * adds a ConnectionSuccessHandler to the connection's connect listeners, which setState dispatches
 * on each change to CONNECTED.
 */
package com.eldalix.ttm.backend.monitors.notifications;

import com.google.common.io.BaseEncoding;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.UUIDUtils;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppClient;

import java.util.logging.Logger;

import pb.PbPushNotifications.PushNotificationsSettings;
import pb.PbPushNotifications.RegisterPushNotificationId;
import pb.PbPushNotifications.RestrictedChannel;
import app.push.ConnectionSuccessHandler;

public class XmppPushNotificationsConfiguration {
    private static final Logger logger = TMLog.getLogger(XmppPushNotificationsConfiguration.class, LogLevel.info.level);

    public static final int INITIAL_VERSION = 0;
    public static final String NS_AWAKE_SLEEPING_DISABLED = "ns_awake_sleeping_disabled";
    public final XmppClient xmppClient;
    public final UserDefaults userDefaults = UserDefaults.getInstance();

    /** The configuration of the session's XMPP client, the one the push token goes to. */
    public static XmppPushNotificationsConfiguration instance;

    public XmppPushNotificationsConfiguration(XmppClient xmppClient) {
        this.xmppClient = xmppClient;
        // Each construction replaces the static instance, so it points at the most recent one.
        instance = this;
        xmppClient.xmppConnection.connectListeners.addListener(new ConnectionSuccessHandler(1, this));
    }

    public boolean isAwakeSleepingDisabled() {
        return userDefaults.getBoolean(NS_AWAKE_SLEEPING_DISABLED);
    }

    @ObjectiveCName("setAwakeSleepingDisabled:")
    public void setAwakeSleepingDisabled(boolean value) {
        userDefaults.setBoolean(NS_AWAKE_SLEEPING_DISABLED, value);
        settingsDirty = true;
        sendPushRegistration();
    }

    public String pushToken;

    public boolean settingsDirty = false;

    /** A new push token is unsent: the settings are dirty. */
    public boolean getPushTokenChanged() {
        return settingsDirty;
    }

    public void setPushTokenChanged(boolean changed) {
        // Shares the flag with the awake-sleeping setter, so clearing it here also drops an unsent
        // setting change.
        settingsDirty = changed;
    }

    /** Sends the registration if anything is unsent. */
    public void update() {
        sendPushRegistration();
    }

    public final void sendPushRegistration() {
        if(pushToken != null && settingsDirty && xmppClient.xmppConnection.isConnected()) {
            RegisterPushNotificationId.Builder msgBuilder = RegisterPushNotificationId.newBuilder();
            PushNotificationsSettings.Builder settingsBuilder = PushNotificationsSettings.newBuilder();
            // The disabled setting is carried by listing awake_sleeping as a restricted channel;
            // with it off the settings hold no channels.
            if(isAwakeSleepingDisabled()) {
                RestrictedChannel.Builder builder = RestrictedChannel.newBuilder();
                builder.setName("awake_sleeping");
                settingsBuilder.addRestrictedChannel(builder);
            }
            msgBuilder.setPushNotificationsSettings(settingsBuilder);
            if(pushToken != null) {
                msgBuilder.setType(RegisterPushNotificationId.SystemType.ANDROID);
                msgBuilder.setDeviceIdentifier(pushToken);
            }

            // sendIq takes the payload as a string, so the protobuf bytes are base64-encoded; the
            // IQ id is a fresh random UUID.
            final byte[] bytes = msgBuilder.build().toByteArray();
            final String base64 = BaseEncoding.base64().encode(bytes);
            xmppClient.platformInbound.sendIq(UUIDUtils.randomUuid(),
                    "set", "eldalix:iq:setpushid", base64);
            // Cleared right after sendIq returns, with no wait for a server reply.
            settingsDirty = false;
        }
    }
}
