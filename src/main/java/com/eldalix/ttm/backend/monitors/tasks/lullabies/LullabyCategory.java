/*
 * Lists lullaby categories and converts them to and from lowercase strings. fromString accepts
 * exactly the five strings that toString produces, so each constant round-trips. A null input
 * throws NullPointerException, and any other string, including a different capitalisation such as
 * "Lullaby", throws a plain Exception.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import java.util.Objects;

public enum  LullabyCategory {
    LULLABY,
    COLOR_NOISE,
    HOUSEHOLD,
    NATURE,
    TRAVELING;

    public static LullabyCategory fromString(String category) throws Exception {

        Objects.requireNonNull(category);

        switch (category) {
            case "lullaby": {
                return LullabyCategory.LULLABY;
            }
            case "color_noise": {
                return LullabyCategory.COLOR_NOISE;
            }
            case "household": {
                return LullabyCategory.HOUSEHOLD;
            }
            case "nature": {
                return LullabyCategory.NATURE;
            }
            case "traveling": {
                return LullabyCategory.TRAVELING;
            }
            default: {
                // The message includes the rejected string.
                throw new Exception("Unknown lullaby category: " + category);
            }
        }
    }

    @Override
    public String toString() {
        String category = "";
        switch (this) {
            case LULLABY: {
                category = "lullaby";
                break;
            }
            case COLOR_NOISE: {
                category = "color_noise";
                break;
            }
            case HOUSEHOLD: {
                category = "household";
                break;
            }
            case NATURE: {
                category = "nature";
                break;
            }
            case TRAVELING:
                category = "traveling";
                break;
        }
        return category;
    }
}
