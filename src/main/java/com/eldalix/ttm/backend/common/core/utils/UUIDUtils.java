package com.eldalix.ttm.backend.common.core.utils;

import java.util.UUID;

public final class UUIDUtils {

    private UUIDUtils() {
    }

    /**
     * A new random (version 4) UUID in its string form.
     */
    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }
}
