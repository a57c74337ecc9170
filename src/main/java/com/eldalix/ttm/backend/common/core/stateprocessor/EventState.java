package com.eldalix.ttm.backend.common.core.stateprocessor;

/**
 * Raw state pushed into the state machines: LOW (quiet, no motion) or HIGH (noise, motion).
 */
public enum EventState {
    LOW,
    HIGH
}
