package com.eldalix.ttm.backend.common.core.db;

import com.eldalix.ttm.backend.common.database.model.BaseDbAppLog;
import com.eldalix.ttm.backend.common.database.model.BaseDbCache;
import com.eldalix.ttm.backend.common.database.model.BaseDbCloudSettings;
import com.eldalix.ttm.backend.common.database.model.BaseDbConnectionLog;
import com.eldalix.ttm.backend.common.database.model.BaseDbDevice;
import com.eldalix.ttm.backend.common.database.model.BaseDbSchedulerTask;
import com.eldalix.ttm.backend.common.database.model.BaseDbUserDefaults;
import com.eldalix.ttm.backend.common.database.model.BaseDbUserSubscription;
import com.yahoo.squidb.android.SQLiteDatabaseAdapter;
import com.yahoo.squidb.data.ISQLiteDatabase;
import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.sql.Index;
import com.yahoo.squidb.sql.Table;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Declares the schema version, the tables every app shares and the step-by-step upgrade path,
 * which the app's own database (MonitorsDatabase) carries in upgradeDatabase.
 */
public abstract class CommonDatabase extends AppDatabase {

    /**
     * Currently active version of the database scheme.
     */
    public static final int DB_VERSION = 21;

    /**
     * The app's database, set by the app when it creates it; the DAOs read it.
     */
    public static CommonDatabase instance;

    public static CommonDatabase getDatabase() {
        return instance;
    }

    @Override
    public int getVersion() {
        return DB_VERSION;
    }

    /**
     * Runs every step above oldVersion in order.
     */
    public abstract void upgradeDatabase(@Nonnull SQLiteDatabaseAdapter db, int oldVersion);

    public abstract void initializeDatabase();

    @Override
    public boolean onUpgrade(@Nonnull ISQLiteDatabase database, int oldVersion, int newVersion) {
        upgradeDatabase((SQLiteDatabaseAdapter) database, oldVersion);

        // Returning true tells SquidDatabase the upgrade succeeded.
        return true;
    }

    /**
     * Always returns true after the rebuild.
     */
    @Override
    public boolean onDowngrade(ISQLiteDatabase database, int oldVersion, int newVersion) {
        // Downgrades recreate the database from scratch
        recreate();
        return true;
    }

    @Nonnull
    @Override
    public String getName() {
        // Changing this name points the app at a different database file.
        return "ttm.db";
    }

    @Nonnull
    @Override
    public ISQLiteOpenHelper createOpenHelper(@Nonnull String databaseName, @Nonnull OpenHelperDelegate delegate, int version) {
        // OpenHelperCreator.instance must be assigned first or this throws NullPointerException.
        return OpenHelperCreator.instance.createOpenHelper(databaseName, delegate, version);
    }

    @Nullable
    @Override
    public Table[] getTables() {
        // These tables are created on a fresh install. A table added here also needs a matching
        // step in upgradeDatabase for existing databases.
        return new Table[]{
                BaseDbUserDefaults.table,
                BaseDbUserSubscription.table,
                BaseDbConnectionLog.table,
                BaseDbAppLog.table,
                BaseDbSchedulerTask.table,
                BaseDbCloudSettings.table,
                BaseDbCache.table,
                BaseDbDevice.table
        };
    }

    @Override
    public Index[] getIndexes() {
        // The unique keys of the shared tables; upgradeDatabase creates the same ones on older
        // databases.
        return new Index[]{
                new Index("cacheKeyIndex", BaseDbCache.table, true, BaseDbCache.key),
                new Index("cloudSettingsKey", BaseDbCloudSettings.table, true, BaseDbCloudSettings.key),
                new Index("deviceXmppLoginIndex", BaseDbDevice.table, true, BaseDbDevice.xmppLogin),
                new Index("userDefaultsKeyNameIndex", BaseDbUserDefaults.table, true, BaseDbUserDefaults.keyName)
        };
    }
}
