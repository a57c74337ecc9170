/*
 * Icons a command can show, each stored as a lowercase string value; unknown values read back as
 * STAY.
 */
package com.eldalix.ttm.backend.monitors.tasks.commands;

import javax.annotation.Nonnull;

public enum CommandIcon {
    STAY("stay"),
    STAND("stand"),
    SPEAK("speak"),
    SIT("sit"),
    QUIET("quiet"),
    OFF("off"),
    NO("no"),
    LEAVE_IT("leave_it"),
    JUMP("jump"),
    ITS_OKAY("its_okay"),
    GUARD("guard"),
    GOOD("good"),
    FETCH("fetch"),
    DROP_IT("drop_it"),
    DOWN("down"),
    CRATE("crate"),
    CUSTOM("custom");

    private final String value;

    CommandIcon(@Nonnull String value) {
        this.value = value;
    }

    /**
     * Matching is exact and case-sensitive, so "sit" gives SIT but "Sit" or null gives STAY.
     */
    public static CommandIcon fromValue(String value) {
        for (CommandIcon icon : CommandIcon.values()) {
            if (icon.value.equals(value)) {
                return icon;
            }
        }
        return STAY;
    }

    @Nonnull
    public String getValue() {
        return value;
    }
}
