package com.eldalix.ttm.backend.common.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateHelper {

    private DateHelper() {
    }

    /**
     * Reads an ISO 8601 UTC time with milliseconds, the form Parse dates carry, e.g.
     * "2024-01-31T08:15:00.000Z".
     */
    public static Date parseDate(String iso) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(iso);
    }
}
