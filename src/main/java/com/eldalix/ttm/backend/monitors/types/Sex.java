package com.eldalix.ttm.backend.monitors.types;

/**
 * Sex of an avatar; stored by constant name.
 */
public enum Sex {
    MALE,
    FEMALE;

    /**
     * The sex stored under its constant name, as the cloud functions receive it.
     */
    public static Sex fromValue(String value) {
        return valueOf(value);
    }

    /**
     * The sex a push message names ("male", "FEMALE" …); null where it names none.
     */
    public static Sex createFrom(String value) {
        for (Sex sex : values()) {
            if (sex.name().equalsIgnoreCase(value)) {
                return sex;
            }
        }
        return null;
    }
}
