package com.eldalix.ttm.backend.monitors.types;

/**
 * Sex of an avatar; stored by constant name.
 */
public enum Sex {
    MALE,
    FEMALE
}
