/*
 * Concrete model class for user defaults; all behavior comes from BaseDbUserDefaults.
 */
package com.eldalix.ttm.backend.common.database.model;

import com.eldalix.ttm.backend.common.database.model.BaseDbUserDefaults;

public class DbUserDefaults extends BaseDbUserDefaults {
}
