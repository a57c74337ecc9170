/*
 * Wraps the user subscription a fetch returned, fixed at construction in one final field.
 */
package com.eldalix.ttm.backend.common.tasks.cloudaccount;

import com.eldalix.ttm.backend.common.tasks.purchases.ParseUserSubscription;

public class CloudAccountFetchResult {
    public final ParseUserSubscription subscription;

    public CloudAccountFetchResult (ParseUserSubscription subscription) {
        this.subscription = subscription;
    }
}
