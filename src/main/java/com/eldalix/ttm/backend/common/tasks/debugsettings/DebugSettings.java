package com.eldalix.ttm.backend.common.tasks.debugsettings;

import com.eldalix.ttm.backend.common.core.UserDefaults;

/**
 * The switches of the debug console (e.g. "consoleEnabled", "xmppProxyDisabled"), kept in the
 * app's settings; a switch never set is off.
 */
public class DebugSettings {

    public static volatile DebugSettings instance;

    public static DebugSettings getInstance() {
        if (instance == null) {
            synchronized (DebugSettings.class) {
                if (instance == null) {
                    instance = new DebugSettings();
                }
            }
        }
        return instance;
    }

    public final UserDefaults userDefaults = UserDefaults.getInstance();

    public boolean getBoolean(String key) {
        return userDefaults.getBoolean(key);
    }

    public boolean isEnabled(String key) {
        return getBoolean(key);
    }

    /** The camera motion detector also draws the frame difference it measured. */
    public boolean isMotionDetectionDebugEnabled() {
        return getBoolean("motionDetectionDebugEnabled");
    }

    /** The debug overlay shows the memory use of the app. */
    public boolean isMemoryInfoEnabled() {
        return getBoolean("memoryInfoEnabled");
    }

    /** The debug overlay shows the camera motion detector's state. */
    public boolean isMotionDetectionInfoEnabled() {
        return getBoolean("motionDetectionInfoEnabled");
    }
}
