package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountType;

/**
 * Tracks the remaining free time, counting down locally while the timer runs.
 */
public class FreeTimeCounter {
    public final CloudAccount cloudAccount;

    public CloudAccountType intialAccount = null;
    public Long initialFreeTime = null;
    public Long trialStartTime = null;
    public boolean timerRunning = false;

    public FreeTimeCounter() {
        cloudAccount = CloudAccount.getCurrentAccount();
    }

    /**
     * Zero unless a trial start time is set and the initial account was a trial.
     */
    public final long getTrialElapsed() {
        if (trialStartTime == null || !isTrial()) {
            return 0;
        }
        return System.currentTimeMillis() - trialStartTime;
    }

    public boolean isTrial() {
        return intialAccount == CloudAccountType.TRIAL;
    }

    /** Milliseconds **/
    public long getRemainingFreeTime() {
        // Example: 600000 initial with 650000 elapsed gives 0, never a negative value. When the
        // timer is not running, the account's own free time is returned.
        if (timerRunning) {
            if (initialFreeTime == null) {
                return 0;
            }
            long elapsed = getTrialElapsed();
            long remaining = initialFreeTime - elapsed;

            if (remaining < 0) {
                remaining = 0;
            }

            return remaining;
        } else {
            return cloudAccount.getFreeTime();
        }
    }

    public final void reset() {
        trialStartTime = null;
        initialFreeTime = null;
        intialAccount = null;
        timerRunning = false;
    }
}
