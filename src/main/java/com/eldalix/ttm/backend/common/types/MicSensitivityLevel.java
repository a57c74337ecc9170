/*
 * Maps five microphone sensitivity levels to integer codes from 10 to 50 and to gain ratios, with
 * a lookup from a stored code back to its constant.
 */
package com.eldalix.ttm.backend.common.types;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.logging.Logger;

public enum MicSensitivityLevel {
    VERY_LOW(10),
    LOW(20),
    MEDIUM(30),
    HIGH(40),
    VERY_HIGH(50);

    public static final Logger logger = TMLog.getLogger(MicSensitivityLevel.class, LogLevel.ERROR.level);;

    public final int value;

    MicSensitivityLevel(int value) {
        this.value = value;
    }

    /**
     * Scans the constants, comparing the long argument with each int code. An unknown code such as
     * 35 is logged as severe and then a RuntimeException without a message is thrown.
     */
    public static MicSensitivityLevel fromValue(long value) {
        for (MicSensitivityLevel level : MicSensitivityLevel.values()) {

            if (level.value == value) {
                return level;
            }
        }

        String errorText = "Unknown mic sensitivity level " + value;
        logger.severe(errorText);
        throw new RuntimeException();
    }

    public float getRatio() {

        switch (this) {
            case LOW:
                return 0.2f;
            case MEDIUM:
                return 0.5f;
            case HIGH:
                return 0.8f;
            case VERY_HIGH:
                return 1.0f;
        }

        // VERY_LOW has no case above and ends here with ratio 0.
        return 0;
    }
}
