package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountType;

/**
 * Tracks the remaining free time, counting down locally while monitoring runs. The account type
 * is resolved once at the first start and kept until reset().
 */
public class FreeTimeCounter {
    public final CloudAccount cloudAccount;

    public CloudAccountType accountType = null;
    /**
     * Free time the cloud reported at the start, or null when it was not asked for.
     */
    public Long freeTimeResult = null;
    public long startTime = 0;
    public boolean resolved = false;

    public FreeTimeCounter() {
        cloudAccount = CloudAccount.getCurrentAccount();
    }

    /**
     * Milliseconds since the counter was resolved.
     */
    public final long getConsumedTime() {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * True for the time-limited accounts: their monitoring time is counted and reported back.
     */
    public boolean isFreemium() {
        return accountType != CloudAccountType.PREMIUM;
    }

    /** Milliseconds **/
    public long getRemainingTime() {
        // Example: 600000 initial with 650000 elapsed gives 0, never a negative value. When no
        // free time was fetched, the account's own free time is returned.
        if (resolved && freeTimeResult != null) {
            long remaining = freeTimeResult - getConsumedTime();

            if (remaining < 0) {
                remaining = 0;
            }

            return remaining;
        } else {
            return cloudAccount.getFreeTime();
        }
    }

    public final void reset() {
        startTime = 0;
        freeTimeResult = null;
        accountType = null;
        resolved = false;
    }
}
