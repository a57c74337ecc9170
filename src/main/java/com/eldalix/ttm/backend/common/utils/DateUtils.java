/*
 * Holds a shared yyyy-MM-dd formatter and computes milliseconds elapsed since an epoch-millisecond
 * time, passing null through.
 */
package com.eldalix.ttm.backend.common.utils;

import java.text.SimpleDateFormat;

import javax.annotation.Nullable;

public class DateUtils {

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Nullable
    public static Long elapsedSince(Long since) {

        if (since == null) {
            return null;
        }

        return System.currentTimeMillis() - since;
    }
}
