package com.eldalix.ttm.backend.common.networking;

import com.eldalix.android.ttmonitor.ui.settings.parent_station.ActionRunnable;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;

import javax.annotation.Nonnull;

/**
 * One network test. {@link #start} hands in the callback and posts the test's run; the test ends by
 * calling {@link #finish}, whose first call alone reaches the callback.
 */
public abstract class NetworkTestCase implements Runnable {

    private NetworkTestCaseCallback callback;
    private boolean finished;

    public void start(@Nonnull NetworkTestCaseCallback callback) {
        synchronized (this) {
            this.callback = callback;
            this.finished = false;
        }
        PlatformThreading.execute(new ActionRunnable(12, this));
    }

    @Override
    public abstract void run();

    /**
     * Returns whether this call finished the test (false once it had finished).
     */
    public boolean finish(Object result) {
        NetworkTestCaseCallback target;
        synchronized (this) {
            if (finished || callback == null) {
                return false;
            }
            finished = true;
            target = callback;
        }
        target.onStatusResult(result);
        return true;
    }
}
