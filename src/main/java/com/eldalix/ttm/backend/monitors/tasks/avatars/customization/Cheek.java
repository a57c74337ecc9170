package com.eldalix.ttm.backend.monitors.tasks.avatars.customization;

/**
 * Cheeks of a baby avatar; NOTHING is none.
 */
public enum Cheek {
    NOTHING(0),
    CHEEK_0(1),
    CHEEK_1(2),
    CHEEK_2(3);

    /**
     * Equals the number of the matching PbCustomBaby.Cheek constant.
     */
    public final int value;

    Cheek(int value) {
        this.value = value;
    }
}
