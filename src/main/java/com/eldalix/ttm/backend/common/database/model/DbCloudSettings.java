package com.eldalix.ttm.backend.common.database.model;

/**
 * Adds no members; all columns and behaviour come from BaseDbCloudSettings.
 */
public class DbCloudSettings extends BaseDbCloudSettings {
}
