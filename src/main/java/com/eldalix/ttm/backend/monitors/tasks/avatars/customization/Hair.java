package com.eldalix.ttm.backend.monitors.tasks.avatars.customization;

/**
 * Hair of a baby avatar; NOTHING is no hair.
 */
public enum Hair {
    NOTHING(0),
    HAIR_0(1),
    HAIR_1(2),
    HAIR_2(3),
    HAIR_3(4),
    HAIR_4(5);

    /**
     * Equals the number of the matching PbCustomBaby.Hair constant.
     */
    public final int value;

    Hair(int value) {
        this.value = value;
    }
}
