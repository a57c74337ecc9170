package com.eldalix.ttm.backend.common.core.utils;

import java.util.HashMap;

import javax.annotation.Nonnull;

/**
 * Reports its current state as key/value pairs for the debug information.
 */
public interface DebugStateReporter {
    @Nonnull
    HashMap<String, String> getDebugState();
}
