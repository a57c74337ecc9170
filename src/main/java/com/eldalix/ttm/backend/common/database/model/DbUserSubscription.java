/*
 * Concrete model class for user subscriptions; all behavior comes from BaseDbUserSubscription.
 */
package com.eldalix.ttm.backend.common.database.model;

import com.eldalix.ttm.backend.common.database.model.BaseDbUserSubscription;

public class DbUserSubscription extends BaseDbUserSubscription {
}
