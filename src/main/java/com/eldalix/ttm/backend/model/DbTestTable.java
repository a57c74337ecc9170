/*
 * Concrete model class for the test table; all behavior comes from BaseDbTestTable.
 */
package com.eldalix.ttm.backend.model;

import com.eldalix.ttm.backend.database.model.BaseDbTestTable;

public class DbTestTable extends BaseDbTestTable {
}
