package com.eldalix.ttm.backend.monitors.tasks.avatars.customization;

/**
 * Accessory of a baby avatar; NOTHING is none.
 */
public enum Accessory {
    NOTHING(0),
    BOW(1),
    CAP(2),
    HEADDRESS(3),
    FROG_CAP(4),
    BEAR_CAP(5);

    /**
     * Equals the number of the matching PbCustomBaby.Accessory constant.
     */
    public final int value;

    /** Whether the accessory takes a colour (nothing has none). */
    public boolean getHasColor() {
        return this != NOTHING;
    }

    Accessory(int value) {
        this.value = value;
    }
}
