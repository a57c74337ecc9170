/*
 * Builds and sends push notifications for the awake, motion and sleeping events. Each builder
 * gathers its fields in an ImmutableMap, turns it into an iOS APS JSON payload and an Android data
 * JSON payload, and wraps both with a channel name in a PbPushNotifications message.
 * sendPushNotification serializes that message, encodes it in Base64 and sends it to a Jid through
 * the session's XMPP client. JSON errors are printed, and the partly filled object is still
 * returned.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.BaseEncoding;
import com.google.protobuf.GeneratedMessageLite;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.monitors.types.Sex;

import java.util.Iterator;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import pb.PbPushNotifications;

public class InMonitoringPushNotifications {

    public static final LogLevel logLevel = LogLevel.DEFAULT;
    public static final Logger logger = TMLog.getLogger(InMonitoringPushNotifications.class, logLevel.level);

    /**
     * The event type goes under "type", followed by every parameter; this payload becomes the
     * Android data part.
     */
    public static JSONObject buildJsonPayload(String type, ImmutableMap<String, Object> params) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("type", type);
            putAllValues(payload, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    /**
     * customValues go at the top level next to "aps", and customAPSValues go inside it; either map
     * may be null. The builders here pass null APS extras, so only the fixed keys fill "aps".
     */
    public static JSONObject buildApsPayload(String type, Object alert, boolean isMutable, ImmutableMap customValues, ImmutableMap customAPSValues) {
        JSONObject payload = new JSONObject();
        JSONObject apsJSON = new JSONObject();
        try {
            payload.put("aps", apsJSON);
            apsJSON.put("category", type);
            apsJSON.put("alert", alert);
            apsJSON.put("sound", "default");
            // The mutable-content key is added, as 1, only when asked for; otherwise it is absent.
            if (isMutable) {
                apsJSON.put("mutable-content", 1);
            }
            putAllValues(apsJSON, customAPSValues);
            putAllValues(payload, customValues);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    /**
     * Guava Optional values are unwrapped: a present one stores its content and an absent one
     * leaves the key out, so a null avatarName gives no "avatarName" key. Any other value,
     * including a java.util.Optional, is stored as it is. A JSONException ends the loop, so the
     * keys after it are skipped.
     */
    public static void putAllValues(JSONObject json, ImmutableMap<String, Object> params) {
        if (params != null) {
            try {
                Iterator it = params.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    Object value = params.get(key);
                    // Absent optionals are left out of the payload
                    if (value instanceof Optional) {
                        Optional optional = (Optional) value;
                        if (optional.isPresent()) {
                            json.put(key, optional.get());
                        }
                    } else {
                        json.put(key, params.get(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static PbPushNotifications.PushNotification buildAwakeNotification(String monitoringId, @Nullable Sex sex, @Nullable String audioPath, @Nullable String avatarName, @Nullable String imageUrl) {
        // Guava ImmutableMap rejects null values and duplicate keys, so nullable fields are
        // wrapped with Optional.fromNullable, while the jid and monitoringId must be non-null.
        ImmutableMap customParams = new ImmutableMap.Builder<>().put("jid", AppSession.getInstance().getJid().value).put("monitoringId", monitoringId).put("avatarName", Optional.fromNullable(avatarName)).put("avatarSex", Optional.fromNullable(sex)).put("audioUrl", Optional.fromNullable(audioPath)).put("imageUrl", Optional.fromNullable(imageUrl)).build();
        // The same params fill both the top level of the APS payload and the Android payload, and
        // the event name serves as type, category and channel.
        return buildPushNotification(buildApsPayload("awake", "AWAKE", true, customParams, null), buildJsonPayload("awake", customParams), "awake");
    }

    public static PbPushNotifications.PushNotification buildMotionNotification(String monitoringId, @Nullable Sex sex, @Nullable String avatarName, @Nullable String imageUrl, @Nullable String animatedThumbnailUrl) {
        ImmutableMap customParams = new ImmutableMap.Builder<>().put("jid", AppSession.getInstance().getJid().value).put("monitoringId", monitoringId).put("avatarName", Optional.fromNullable(avatarName)).put("avatarSex", Optional.fromNullable(sex)).put("imageUrl", Optional.fromNullable(imageUrl)).put("animatedThumbnailUrl", Optional.fromNullable(animatedThumbnailUrl)).build();
        return buildPushNotification(buildApsPayload("motion", "MOTION", true, customParams, null), buildJsonPayload("motion", customParams), "motion");
    }

    public static PbPushNotifications.PushNotification buildSleepingNotification(String monitoringId, @Nullable Sex sex, @Nullable String avatarName) {
        // Same map shape as the other builders, without any audio or image fields.
        ImmutableMap customParams = ImmutableMap.of("jid", AppSession.getInstance().getJid().value, "monitoringId", monitoringId, "avatarName", Optional.fromNullable(avatarName), "avatarSex", Optional.fromNullable(sex));
        return buildPushNotification(buildApsPayload("sleeping", "SLEEPING", true, customParams, null), buildJsonPayload("sleeping", customParams), "sleeping");
    }

    /**
     * query becomes the notification channel.
     */
    public static PbPushNotifications.PushNotification buildPushNotification(@Nonnull JSONObject apsPayload, JSONObject androidPayload, String query) {
        // The messages are built empty and then filled through the static setter helpers of
        // PbPushNotifications.
        PbPushNotifications.PushNotification pushNotification = PbPushNotifications.PushNotification.newBuilder().build();
        PbPushNotifications.IOSPushNotification iosPushNotification = PbPushNotifications.IOSPushNotification.newBuilder().build();
        String apsPayloadString = apsPayload.toString();
        PbPushNotifications.IOSPushNotification.setPayloadOn(iosPushNotification, apsPayloadString);
        PbPushNotifications.PushNotification.setIosPushNotificationOn(pushNotification, iosPushNotification);
        PbPushNotifications.AndroidPushNotification androidPushNotification = PbPushNotifications.AndroidPushNotification.newBuilder().build();
        String apsString = androidPayload.toString();
        PbPushNotifications.AndroidPushNotification.setDataOn(androidPushNotification, apsString);
        PbPushNotifications.PushNotification.setAndroidPushNotificationOn(pushNotification, androidPushNotification);
        PbPushNotifications.PushNotification.setChannelOn(pushNotification, query);
        return pushNotification;
    }

    /**
     * Only the iOS part is logged; the protobuf bytes are Base64 encoded so they can be passed to
     * sendMessage as a string.
     */
    public static void sendPushNotification(Jid jid, PbPushNotifications.PushNotification notification) {
        if (logLevel.isEnabled()) {
            logger.fine("push to " + jid.asString() + ": " + notification.getIosPushNotification());
        }
        AppSession.getInstance().xmppClient.platformInbound.sendMessage(jid, "chat", "pushnotification", BaseEncoding.base64().encode(notification.toByteArray()));
    }
}
