package com.eldalix.ttm.backend.monitors.tasks.avatars.customization;

/**
 * Eyes of a baby avatar.
 */
public enum Eye implements FaceFeature {
    EYE_0(0),
    EYE_1(1),
    EYE_2(2);

    public final String name;
    /**
     * Equals the number of the matching PbCustomBaby.Eye constant.
     */
    public final int value;

    Eye(int value) {
        this.name = "Eye" + value;
        this.value = value;
    }

    @Override
    public final String getName() {
        return this.name;
    }
}
