package com.eldalix.ttm.backend.monitors.tasks.avatars.customization;

/**
 * Hair color of a baby avatar.
 */
public enum HairColor {
    BRUNETTE(0),
    DARK_BROWN(1),
    BROWN(2),
    GINGER(3),
    BLOND(4);

    /**
     * Equals the number of the matching PbCustomBaby.HairColor constant.
     */
    public final int value;

    HairColor(int value) {
        this.value = value;
    }
}
