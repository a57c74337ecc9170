package com.eldalix.ttm.backend.monitors.tasks.avatars.customization;

/**
 * Color of a baby avatar's clothes or accessory: a single color or a pair. The value is the number
 * in PbCustomBaby.SingleClothingColor or PbCustomBaby.DualClothingColor, as isSingle tells.
 */
public enum ClothingColor {
    VIOLET(0, true),
    DARK_PINK(1, true),
    PINK(2, true),
    ORANGE(3, true),
    YELLOW(4, true),
    GREEN(5, true),
    DARK_GREEN(6, true),
    LIGHT_BLUE(7, true),
    BLUE(8, true),
    GRAY(9, true),
    DARK_GRAY(10, true),
    LIGHT_GRAY(11, true),
    GREEN_WITH_DARK_GREEN(0, false),
    WHITE_WITH_BLUE(1, false),
    WHITE_WITH_DARK_PINK(2, false),
    ORANGE_WITH_DARK_ORANGE(3, false),
    DARK_GREEN_WITH_LIGHT_GREEN(4, false);

    public final int value;
    private final boolean single;

    ClothingColor(int value, boolean single) {
        this.value = value;
        this.single = single;
    }

    public final boolean isSingle() {
        return single;
    }
}
