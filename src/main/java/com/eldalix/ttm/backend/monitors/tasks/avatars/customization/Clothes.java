package com.eldalix.ttm.backend.monitors.tasks.avatars.customization;

/**
 * Clothes of a baby avatar.
 */
public enum Clothes {
    NAPPY(0),
    BODY(1),
    PAJAMAS(2),
    FROG(3),
    FROG_NAPPY(4),
    BEAR(5),
    BEAR_NAPPY(6);

    /**
     * Equals the number of the matching PbCustomBaby.Clothes constant.
     */
    public final int value;

    /** Whether the clothes take the chosen clothing colour (the frog and bear costumes have their own). */
    public boolean getUsesClothingColor() {
        return this == NAPPY || this == BODY || this == PAJAMAS;
    }

    Clothes(int value) {
        this.value = value;
    }
}
