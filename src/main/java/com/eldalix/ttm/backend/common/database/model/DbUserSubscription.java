package com.eldalix.ttm.backend.model;

import com.eldalix.ttm.backend.database.model.BaseDbUserSubscription;

/**
 * Adds no members; all columns and behaviour come from BaseDbUserSubscription.
 */
public class DbUserSubscription extends BaseDbUserSubscription {
}
