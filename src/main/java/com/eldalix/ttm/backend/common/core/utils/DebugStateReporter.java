/*
 * Empty marker interface with no methods; it only tags the types that implement it.
 */
package com.eldalix.ttm.backend.common.core.utils;

public interface DebugStateReporter {}
