/*
 * Builds push-notification payloads and sends them to a device over XMPP. createTypedJson and
 * putAllFields copy a map into a JSON object, keeping present Guava Optional values and dropping
 * absent ones; buildApnsPayload nests an "aps" dictionary inside the outer payload.
 * buildPushNotification puts an iOS payload and an Android payload into one protobuf message with
 * a collapse key, and sendPushNotification base64-encodes that message and sends it as a chat
 * message. JSON errors are printed, and the partly filled object is still returned.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.BaseEncoding;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppClient;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

import pb.PbPushNotifications;

public class InMonitoringPushNotifications {
    private static final Logger LOGGER = TMLog.getLogger(InMonitoringPushNotifications.class, LogLevel.info.level);
    public static final int NO_VALUE = 0;

    /**
     * "type" is written before the map is copied, so a "type" entry in data replaces it: type "a"
     * with data {type: "b"} yields {"type": "b"}.
     */
    public static JSONObject createTypedJson(String type, ImmutableMap<String, Object> data) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            putAllFields(json, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static void putAllFields(JSONObject json, ImmutableMap<String, Object> data) {
        // A null map leaves the JSON object unchanged.
        if (data != null) {
            try {
                for (String key : data.keySet()) {
                    Object value = data.get(key);
                    // A present Optional is stored as its wrapped value, so the payload never
                    // holds an Optional object.
                    if (value instanceof Optional) {
                        // absent optionals are left out of the payload
                        Optional optional = (Optional) value;
                        if (optional.isPresent()) {
                            json.put(key, optional.get());
                        }
                    } else {
                        json.put(key, data.get(key));
                    }
                }
            } catch (JSONException e) {
                // A JSONException stops the loop, and any keys already copied stay in the object.
                e.printStackTrace();
            }
        }
    }

    /**
     * toString is called on both payloads, so payload must be non-null as well, and generated
     * protobuf setters reject a null collapseKey.
     */
    public static PbPushNotifications.PushNotification buildPushNotification(@Nonnull JSONObject apsPayload,
                                                                            JSONObject payload,
                                                                            String collapseKey) {
        PbPushNotifications.PushNotification.Builder pushNotificationBuilder =
                PbPushNotifications.PushNotification.newBuilder();

        PbPushNotifications.IOSPushNotification.Builder iosPushNotification =
                PbPushNotifications.IOSPushNotification.newBuilder();

        iosPushNotification.setPayload(apsPayload.toString());
        pushNotificationBuilder.setIosPushNotification(iosPushNotification);

        PbPushNotifications.AndroidPushNotification.Builder androidPushNotification =
                PbPushNotifications.AndroidPushNotification.newBuilder();
        androidPushNotification.setPayload(payload.toString());

        pushNotificationBuilder.setAndroidPushNotification(androidPushNotification);

        pushNotificationBuilder.setCollapseKey(collapseKey);

        return pushNotificationBuilder.build();
    }

    /**
     * The result has the shape {"aps": {"category", "alert", "sound", optional "mutable-content":
     * 1, apsProps...}, customProps...}. The same aps object is put into payload before it is
     * filled, so later writes to it still appear in the payload. apsProps are copied after the
     * fixed keys and can override them, and a customProps entry named "aps" would replace the
     * whole dictionary.
     */
    public static JSONObject buildApnsPayload(String type, Object alert, String sound, boolean isContentMutable,
                                              ImmutableMap<String, Object> customProps,
                                              ImmutableMap<String, Object> apsProps) {
        JSONObject payload = new JSONObject();
        JSONObject aps = new JSONObject();
        try {
            payload.put("aps", aps);
            aps.put("category", type);
            aps.put("alert", alert);
            aps.put("sound", sound);
            if (isContentMutable) {
                aps.put("mutable-content", 1);
            }
            putAllFields(aps, apsProps);
            putAllFields(payload, customProps);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    public static void sendPushNotification(Jid mobileJID, PbPushNotifications.PushNotification pushNotification) {
        AppSession session = AppSession.getInstance();
        XmppClient xmppClient = session.xmppClient;
        // The protobuf bytes are base64-encoded because the message body is sent as text.
        String messageBody = BaseEncoding.base64().encode(pushNotification.toByteArray());
        xmppClient.platformInbound.sendMessage(mobileJID, "chat", "pushnotification", messageBody);
    }

}
