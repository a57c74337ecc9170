/*
 * Defines six skin tones, each with a string code used to read and write it, and toString returns
 * that code.
 */
package com.eldalix.ttm.backend.monitors.types;

public enum SkinColor {
    VERY_LIGHT("FITZ-1"),
    LIGHT("FITZ-2"),
    MEDIUM("FITZ-3"),
    LIGHT_BROWN("FITZ-4"),
    BROWN("FITZ-5"),
    DARK_BROWN("FITZ-6")
    ;

    public final String value;

    /**
     * The number of the matching PbCustomBaby.SkinColor (the order above).
     */
    public final int number = ordinal();

    SkinColor(String value) {
        this.value = value;
    }

    public static SkinColor fromValue(String channel) {
        for (SkinColor c : values()){
            if (c.value.equals(channel)){
                return c;
            }
        }
        // An unknown or null code falls back to LIGHT instead of failing.
        return LIGHT;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
