package com.eldalix.ttm.backend.core.utils;

/**
 * Marker interface with no methods.
 */
public interface DebugStateReporter {}
