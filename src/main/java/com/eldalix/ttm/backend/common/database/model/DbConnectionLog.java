/*
 * Concrete model class for connection logs; all behavior comes from BaseDbConnectionLog.
 */
package com.eldalix.ttm.backend.common.database.model;

import com.eldalix.ttm.backend.common.database.model.BaseDbConnectionLog;

public class DbConnectionLog extends BaseDbConnectionLog {
}
