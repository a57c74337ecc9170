package com.eldalix.ttm.backend.common.core.utils;

import javax.annotation.Nullable;

/**
 * String helpers for log lines.
 */
public class StringUtils {

    /**
     * The first characters of a secret such as a session token, enough to tell two apart in a
     * log without showing the whole value; "null" for none.
     */
    public static String abbreviate(@Nullable String value) {
        if (value == null) {
            return "null";
        }
        return value.length() <= 6 ? value : value.substring(0, 6) + "...";
    }

    /**
     * A value such as a JID for a log line: its first three characters, the rest hidden; "null"
     * for none.
     */
    public static String anonymize(@Nullable String value) {
        if (value == null) {
            return "null";
        }
        return value.substring(0, Math.min(3, value.length())) + "***";
    }

    /** anonymize, under the name the restore log uses. */
    public static String mask(@Nullable String value) {
        return anonymize(value);
    }
}
