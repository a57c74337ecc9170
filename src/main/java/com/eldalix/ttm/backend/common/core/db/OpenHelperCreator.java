package com.eldalix.ttm.backend.common.core.db;

import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidDatabase;

public abstract class OpenHelperCreator {
    /**
     * Must be set before CommonDatabase.createOpenHelper runs, which dereferences it without a check.
     */
    public static OpenHelperCreator instance;

    public abstract ISQLiteOpenHelper createOpenHelper(String databaseName, SquidDatabase.OpenHelperDelegate delegate, int version);
}
