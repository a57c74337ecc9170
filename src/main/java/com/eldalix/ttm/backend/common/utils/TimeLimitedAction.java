/*
 * Holds only a type string that the constructor fixes to "video", alongside a shared logger and a
 * shared UserDefaults instance.
 */
package com.eldalix.ttm.backend.common.utils;

import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.logging.Logger;

public class TimeLimitedAction {

    public final static LogLevel LOG_LEVEL = LogLevel.ERROR;
    public final static Logger logger = TMLog.getLogger(TimeLimitedAction.class, LOG_LEVEL.level);;
    /**
     * Fetched once when the class is initialised and shared by every instance.
     */
    public final static UserDefaults userDefaults = UserDefaults.getInstance();

    public final String type;

    public TimeLimitedAction() {
        type = "video";
    }

}
