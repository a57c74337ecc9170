package com.eldalix.ttm.backend.common.dao;

import com.eldalix.ttm.backend.common.database.model.DbAppLog;

/**
 * Data access object for DbAppLog model.
 */
public class AppLogDao extends AbstractDao<DbAppLog> {
}
