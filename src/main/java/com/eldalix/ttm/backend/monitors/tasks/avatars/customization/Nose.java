/*
 * Three nose variants for the avatar editor. Each one carries an int value and a display name
 * built from it. BabyDbAvatar passes the value to PbCustomBaby.Nose.forNumber when it saves.
 */
package com.eldalix.ttm.backend.monitors.tasks.avatars.customization;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.logging.Logger;

public enum Nose implements FaceFeature {
    NOSE_0(0),
    NOSE_1(1),
    NOSE_2(2);

    public static final Logger LOGGER = TMLog.getLogger(Nose.class, LogLevel.DEFAULT.level);

    public final String name;
    public final int value;

    Nose(int value) {
        // The name is the prefix plus the number, so NOSE_2 gets "Nose2".
        this.name = "Nose" + value;
        this.value = value;
    }

    @Override
    public final String getName() {
        return this.name;
    }
}
