package com.eldalix.ttm.backend.common.dao;

import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.yahoo.squidb.data.AbstractModel;

/**
 * Base of the data access objects: each works on the app's database.
 */
public abstract class AbstractDao<T extends AbstractModel> {

    public final CommonDatabase database = CommonDatabase.getDatabase();
}
