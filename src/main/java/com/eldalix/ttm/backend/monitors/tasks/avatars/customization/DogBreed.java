package com.eldalix.ttm.backend.monitors.tasks.avatars.customization;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.logging.Logger;

/**
 * Look of a pet avatar. The number equals the matching PbCustomDog.BreedAppearance number.
 */
public enum DogBreed {
    DEFAULT(0),
    AUSTRALIAN_SHEPHERD(1),
    AUSTRALIAN_SHEPHERD_BROWN(2),
    BEAGLE(3),
    BOERBOEL(4),
    BORDER_COLLIE(5),
    BORDER_COLLIE_BROWN(6),
    BOXER(7),
    BULLDOG(8),
    BULLTERIER(9),
    CHIHUAHUA(10),
    CHOW_CHOW(11),
    DALMATIAN(12),
    DALMATIAN_BROWN(13),
    DALMATIAN_REDDISH(14),
    DASCHUND(15),
    DOBERMAN(16),
    GERMAN_SHEPHERD(17),
    GOLDEN_RETRIEVER(18),
    GOLDEN_RETRIEVER_BROWN(19),
    HUSKY(20),
    MASTIFF(21),
    MASTIFF_WHITE(22),
    POODLE(23),
    POODLE_SMALL(24),
    PUG(25),
    ROTTWEILER(26),
    SHIBA_INU(27),
    CAT(1000),
    BUNNY(1001),
    PARROT(1002);

    public static final Logger LOGGER = TMLog.getLogger(DogBreed.class, LogLevel.DEFAULT.level);

    public final int number;

    DogBreed(int number) {
        this.number = number;
    }
}
