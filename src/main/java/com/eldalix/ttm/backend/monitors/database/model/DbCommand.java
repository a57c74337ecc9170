/*
 * Concrete model class for commands; all behavior comes from BaseDbCommand.
 */
package com.eldalix.ttm.backend.monitors.database.model;

import com.eldalix.ttm.backend.monitors.database.model.BaseDbCommand;

public class DbCommand extends BaseDbCommand {
}
