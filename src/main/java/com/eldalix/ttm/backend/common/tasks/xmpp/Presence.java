package com.eldalix.ttm.backend.common.tasks.xmpp;

import com.google.j2objc.annotations.ObjectiveCName;

import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object stores a XMPP Presence information for specific {@link XmppDevice}. This object could be updated.
 * This is simplified object compared to original XMPP specs.
 */
public class Presence {
    /**
     * The presence status
     */
    public final PresenceStatus status;

    /**
     * The status payload (if any)
     */
    public JSONObject payload;

    /**
     * A null map leaves payload null; otherwise the entries are put into a new JSONObject.
     */
    public Presence(@Nonnull PresenceStatus status, @Nullable HashMap<String, Object> parameters) {
        this.status = status;
        this.payload = null;
        if (parameters != null) {
            this.payload = new JSONObject(parameters);
        }
    }
    @ObjectiveCName("initWithStatusString:payload:")
    public Presence(@Nonnull String statusString, @Nullable String payload) {
        // An unrecognized status string gives UNKNOWN; malformed payload JSON is printed and
        // leaves payload null.
        this.status = PresenceStatus.fromValue(statusString);
        if (payload != null) {
            try {
                this.payload = new JSONObject(payload);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Placeholder presence for a device whose role has not been picked.
     */
    public static Presence empty() {
        return new Presence(PresenceStatus.NOT_CHOSEN_YET, null);
    }

    /**
     * True for every status other than the two connected ones, UNKNOWN and NOT_CHOSEN_YET
     * included.
     */
    public boolean isNotConnected() {
        return status != PresenceStatus.SENDER_CONNECTED &&
                status != PresenceStatus.RECEIVER_CONNECTED;
    }

    @Override
    public String toString() {
        return "Presence{" +
                "status=" + status +
                ", payload=" + payload +
                '}';
    }
}
