package com.eldalix.ttm.backend.monitors.dao;

import com.eldalix.ttm.backend.common.dao.AbstractDao;
import com.eldalix.ttm.backend.monitors.database.model.DbNightLightImage;

/**
 * Data access object for DbNightLightImage model.
 */
public class NightLightImageDao extends AbstractDao<DbNightLightImage> {
}
