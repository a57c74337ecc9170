/*
 * Stores log records in a database through AppLogDao. Each call is filtered by a minimum level
 * fixed at construction and by the "consoleEnabled" debug switch. A record that passes is saved as
 * a DbAppLog with level name, component name, message tag, timestamp and text. logInfo, logError
 * and logDebug only fix the level passed to log.
 */
package com.eldalix.ttm.backend.common.utils;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.dao.AppLogDao;
import com.eldalix.ttm.backend.common.database.model.BaseDbAppLog;
import com.eldalix.ttm.backend.common.database.model.DbAppLog;
import com.eldalix.ttm.backend.common.tasks.debugsettings.DebugSettings;

public class AppLog {

    /**
     * Minimum level; messages below it are dropped.
     */
    public final LogLevel level;
    public final String tag;

    public AppLog(LogLevel level, String tag) {
        this.level = level;
        this.tag = tag;
    }

    public final void logInfo(String tag, String message) {
        log(LogLevel.INFO, tag, message);
    }
    public final void logError(String tag, String message) {
        log(LogLevel.ERROR, tag, message);
    }
    public final void logDebug(String tag, String message) {
        log(LogLevel.DEBUG, tag, message);
    }

    public final void log(LogLevel level, String messageTag, String message) {
        // A new DAO is built on every call, even when the message is then filtered out.
        AppLogDao appLogDao = new AppLogDao();

        // Compares the integer values of the underlying levels: a message whose level value is
        // lower than the configured one, such as 500 against 800, is skipped.
        if (level.level.intValue() < this.level.level.intValue()) {
            // Log level is too low
            return;
        }

        // Storage is also skipped whenever this debug setting is off, whatever the level.
        if (!DebugSettings.getInstance().isEnabled("consoleEnabled")) {
            return;
        }

        DbAppLog dbAppLog = new DbAppLog();
        dbAppLog.set(BaseDbAppLog.logLevel, level.level.getName());
        // The constructor's tag becomes componentName and the per-call tag becomes componentId.
        dbAppLog.set(BaseDbAppLog.componentName, tag);
        dbAppLog.set(BaseDbAppLog.componentId, messageTag);
        dbAppLog.set(BaseDbAppLog.time, System.currentTimeMillis());
        dbAppLog.set(BaseDbAppLog.message, message);
        appLogDao.database.persist(dbAppLog);
    }
}
