/*
 * Declares a private class logger, created through TMLog at info level, and nothing else.
 */
package com.eldalix.ttm.backend.app.tasks.testparse;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.logging.Logger;

public class ParseCloudCodeTest {
    private final static Logger log = TMLog.getLogger(ParseCloudCodeTest.class, LogLevel.info.level);
}
