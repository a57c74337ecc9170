/*
 * Colours a command can take, each stored as a string value; unknown values read back as ORANGE.
 */
package com.eldalix.ttm.backend.monitors.tasks.commands;

import javax.annotation.Nonnull;

public enum CommandColor {
    ORANGE("command-tint1"),
    YELLOW("command-tint2"),
    GREEN("command-tint3"),
    CYAN("command-tint4"),
    LIGHT_BLUE("command-tint5"),
    DARK_BLUE("command-tint6"),
    PURPLE("command-tint7"),
    PINK("command-tint8");

    private final String value;

    CommandColor(@Nonnull String value) {
        this.value = value;
    }

    @Nonnull
    public static CommandColor fromValue(@Nonnull String value) {
        for (CommandColor color : CommandColor.values()) {
            if (color.value.equals(value)) {
                return color;
            }
        }
        return ORANGE;
    }

    @Nonnull
    public String getValue() {
        return value;
    }
}
