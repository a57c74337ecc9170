/*
 * Migration subclass that adds nothing beyond passing the database to its base constructor.
 */
package com.eldalix.ttm.backend.common.core.db.migrations;

import com.yahoo.squidb.data.ISQLiteDatabase;

public class AvatarBreedDatabaseMigration extends AbstractDatabaseMigration {
    public AvatarBreedDatabaseMigration(ISQLiteDatabase database) {
        super(database);
    }
}
