/*
 * Handles a task refused by a ThreadPoolExecutor by logging a warning and reporting a
 * CrashlyticsException through CrashlyticsLogger, both naming the executor given at construction.
 */
package utils.tasks;

import com.eldalix.ttm.backend.common.core.logging.CrashlyticsException;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.utils.MySingleThreadExecutor;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class RejectedTaskHandler implements java.util.concurrent.RejectedExecutionHandler {

    public final String executorName;

    public RejectedTaskHandler(String executorName) {
        this.executorName = executorName;
    }

    @Override
    public final void rejectedExecution(Runnable r, java.util.concurrent.ThreadPoolExecutor executor) {
        MySingleThreadExecutor.logger.warning("Rejected task on executor " + executorName);
        CrashlyticsLogger.logException(new CrashlyticsException(
                "Rejected task on executor " + executorName, "executor", null));
    }
}
