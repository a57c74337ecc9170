/*
 * Concrete model class for activity log sessions; all behavior comes from
 * BaseDbActivityLogSession.
 */
package com.eldalix.ttm.backend.monitors.database.model;

import com.eldalix.ttm.backend.monitors.database.model.BaseDbActivityLogSession;

public class DbActivityLogSession extends BaseDbActivityLogSession {
}
