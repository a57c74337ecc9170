/*
 * Base for migration classes, holding the database handle that the subclass works on.
 */
package com.eldalix.ttm.backend.common.core.db.migrations;

import com.yahoo.squidb.data.ISQLiteDatabase;

public abstract class AbstractDatabaseMigration {

    public ISQLiteDatabase database;

    public AbstractDatabaseMigration(final ISQLiteDatabase database) {
        super();
        this.database = database;
    }
}
