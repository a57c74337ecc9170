package com.eldalix.ttm.backend.common.database.model;

/**
 * Adds no members; all columns and behaviour come from BaseDbAppLog.
 */
public class DbAppLog extends BaseDbAppLog {
}
