/*
 * Defines five microphone sensitivity steps, each with a stored numeric code and an audio gain
 * between 0 and 1.
 */
package com.eldalix.ttm.backend.app.types;

import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Logger;

public enum MicSensitivityLevel {
    VERY_LOW(10),
    LOW(20),
    MEDIUM(30),
    HIGH(40),
    VERY_HIGH(50)
    ;

    private final int value;
    public static final Logger logger = TMLog.getLogger(MicSensitivityLevel.class, LogLevel.info.level);

    MicSensitivityLevel(int value) {
        this.value = value;
    }

    /**
     * Finds the level whose code equals the given number, so 30 gives MEDIUM. Any other number is
     * logged and rejected with a RuntimeException.
     */
    public static MicSensitivityLevel fromValue(long value){
        for (MicSensitivityLevel res : values()){
            if (res.value == value){
                return res;
            }
        }
        logger.severe("Unknown mic sensitivity level " + value);
        throw new RuntimeException();
    }

    /**
     * Gain rises from 0 at VERY_LOW to 1 at VERY_HIGH, so MEDIUM gives 0.5.
     */
    public float getGain() {
        switch (this){
            case VERY_LOW:
                return 0;
            case LOW:
                return 0.2f;
            case MEDIUM:
                return 0.5f;
            case HIGH:
                return 0.8f;
            case VERY_HIGH:
                return 1;
            default:
                return 0;
        }
    }

    public int getValue() {
        return value;
    }
}
