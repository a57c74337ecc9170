/*
 * Lazily created single instance that holds the shared event and session DAOs, the activity log
 * upload manager and a cloud code queue. getInstance uses double-checked locking on a volatile
 * field. Creating the instance also builds an ActivityLogFileUploadManager, which registers its
 * network and focus listeners.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.eldalix.ttm.backend.monitors.dao.ActivityLogEventDao;
import com.eldalix.ttm.backend.monitors.dao.ActivityLogSessionDao;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.parseapi.CloudCodeQueue;

import java.util.logging.Logger;

public class ActivityLogSyncManager {
    public static final ActivityLogEventDao eventDao = new ActivityLogEventDao();
    /**
     * volatile lets the unsynchronized first check see a fully constructed instance.
     */
    public static volatile ActivityLogSyncManager instance;
    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(ActivityLogSyncManager.class, logLevel.level);
    /**
     * These fields are second names for the same logger, level and upload manager, not separate
     * objects.
     */
    public static final LogLevel LOG_LEVEL = logLevel;
    public static final Logger LOGGER = logger;
    public static final ActivityLogSessionDao sessionDao = new ActivityLogSessionDao();
    public final ActivityLogFileUploadManager fileUploadManager = new ActivityLogFileUploadManager();
    public final ActivityLogFileUploadManager uploadManager = fileUploadManager;
    public final CloudCodeQueue cloudCodeQueue = new CloudCodeQueue();
    public boolean syncPending = false;

    public static ActivityLogSyncManager getInstance() {
        if (instance == null) {
            synchronized (ActivityLogSyncManager.class) {
                if (instance == null) {
                    instance = new ActivityLogSyncManager();
                }
            }
        }
        return instance;
    }
}
