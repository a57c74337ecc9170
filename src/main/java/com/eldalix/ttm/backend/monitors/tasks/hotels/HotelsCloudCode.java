package com.eldalix.ttm.backend.monitors.tasks.hotels;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.logging.Logger;

/**
 * Cloud calls about partner hotels; their results are logged here.
 */
public class HotelsCloudCode {
    public static final Logger logger = TMLog.getLogger(HotelsCloudCode.class, LogLevel.DEFAULT.level);
}
