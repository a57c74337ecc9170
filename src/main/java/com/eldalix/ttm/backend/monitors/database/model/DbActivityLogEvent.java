package com.eldalix.ttm.backend.monitors.database.model;

import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

public class DbActivityLogEvent extends BaseDbActivityLogEvent {

    public void putJsonValue(@Nonnull String key, @Nonnull Object value) {
        try {
            String payloadJson = getPayload();
            // A missing payload starts an empty object; otherwise existing keys are kept and only
            // the given key is overwritten.
            JSONObject json = payloadJson == null ? new JSONObject() : new JSONObject(payloadJson);

            json.put(key, value);

            String jsonString = json.toString();
            set(BaseDbActivityLogEvent.payload, jsonString);
        } catch (JSONException exception) {
            // If the stored payload is malformed, the error is printed and the payload stays
            // unchanged.
            exception.printStackTrace();
        }
    }

    /** The event's file name under the name the activity log's newer callers use. */
    public String getUuid() {
        return getFileName();
    }

    /** The row id, which keys the event's file in the upload queue. */
    public Long getFileKey() {
        return getRowId();
    }

    /** putJsonValue with the value first, as the newer callers pass it. */
    public void putAttribute(@Nonnull Object value, @Nonnull String key) {
        putJsonValue(key, value);
    }

    public ActivityLogEventType getType() {
        return getEventType();
    }

    public Long getDuration() {
        return get(BaseDbActivityLogEvent.duration);
    }
}
