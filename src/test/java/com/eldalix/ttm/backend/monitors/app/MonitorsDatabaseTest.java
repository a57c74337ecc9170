package com.eldalix.ttm.backend.monitors.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.db.OpenHelperCreator;
import com.eldalix.ttm.backend.common.database.model.BaseDbCloudSettings;
import com.eldalix.ttm.backend.common.database.model.DbCloudSettings;
import com.yahoo.squidb.android.AndroidOpenHelper;
import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidDatabase;
import com.yahoo.squidb.sql.Query;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An old database opened by the app's database keeps its rows and gains what each upgrade step adds. */
@RunWith(RobolectricTestRunner.class)
public class MonitorsDatabaseTest {
    private File file;

    @Before
    public void setUp() {
        OpenHelperCreator.instance = new OpenHelperCreator() {
            @Override
            public ISQLiteOpenHelper createOpenHelper(String name, SquidDatabase.OpenHelperDelegate delegate, int version) {
                return new AndroidOpenHelper(RuntimeEnvironment.getApplication(), name, delegate, version);
            }
        };
        file = RuntimeEnvironment.getApplication().getDatabasePath("ttm.db");
        file.getParentFile().mkdirs();
    }

    /** A database file at the given version, made by running the statements. */
    private void oldFile(int version, String... statements) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String sql : statements) {
            db.execSQL(sql);
        }
        db.setVersion(version);
        db.close();
    }

    /** The column names of a table, read from the file after the app's database has opened it. */
    private Set<String> columns(String table) {
        Set<String> names = new HashSet<>();
        SQLiteDatabase check = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = check.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        }
        check.close();
        return names;
    }

    private static DbCloudSettings setting(String key) {
        DbCloudSettings row = new DbCloudSettings();
        row.set(BaseDbCloudSettings.key, key);
        row.set(BaseDbCloudSettings.value, "v");
        return row;
    }

    @Test
    public void upgradeFromVersion4MovesBreedIntoJsonAndAddsLaterColumnsAndTables() {
        oldFile(4,
                "CREATE TABLE avatars (serverId TEXT, name TEXT, breed TEXT)",
                "INSERT INTO avatars VALUES ('a1', 'Rex', 'beagle')",
                "CREATE TABLE activity_log_session (avatarId INTEGER, startDate INTEGER)",
                "CREATE TABLE activity_log_event (sessionId INTEGER, start INTEGER)",
                "INSERT INTO activity_log_event VALUES (7, 1000)");
        MonitorsDatabase db = new MonitorsDatabase();

        // The first use opens the file and runs every step above version 4.
        assertTrue(db.queryModels(DbCloudSettings.class, new Query(BaseDbCloudSettings.PROPERTIES)).isEmpty());
        SQLiteDatabase check = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor row = check.rawQuery("SELECT name, moreDataJson FROM avatars WHERE serverId = 'a1'", null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Rex", row.getString(0));
            assertEquals("{\"breed\":\"beagle\"}", row.getString(1));
        }
        try (Cursor row = check.rawQuery("SELECT sessionId, fileRelatedDuration, referenceId FROM activity_log_event", null)) {
            assertTrue(row.moveToFirst());
            assertEquals(7, row.getLong(0));
            assertEquals(0, row.getLong(1));
            assertTrue(row.isNull(2));
        }
        check.close();
        assertTrue(columns("avatars").containsAll(Set.of("avatarCustomization", "previewMode")));
        assertTrue(columns("activity_log_session").containsAll(Set.of("storageId", "isFreemium")));
        assertFalse(columns("lullabies").isEmpty());
        assertTrue(columns("night_light_image").contains("filePath"));
        assertTrue(columns("devices").contains("xmppLogin"));

        // The cloud-settings table came with its unique key index.
        db.persist(setting("used_codes"));
        try {
            db.persist(setting("used_codes"));
            fail("a second row under the same key");
        } catch (SQLiteConstraintException expected) {
        }
    }

    @Test
    public void upgradeFromVersion19AddsOnlyTheLaterColumns() {
        oldFile(19,
                "CREATE TABLE user_subscription (platform TEXT, expirationDate INTEGER)",
                "INSERT INTO user_subscription VALUES ('android', 100)",
                "CREATE TABLE avatars (serverId TEXT, name TEXT)",
                "CREATE TABLE cloud_settings (key TEXT, value TEXT, synced INTEGER DEFAULT 0, syncId INTEGER)");
        MonitorsDatabase db = new MonitorsDatabase();
        db.persist(setting("k"));

        assertTrue(columns("user_subscription").contains("type"));
        assertTrue(columns("avatars").contains("previewMode"));
        // The avatar columns of earlier steps are not added again from version 19.
        assertFalse(columns("avatars").contains("moreDataJson"));
        SQLiteDatabase check = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor row = check.rawQuery("SELECT platform, expirationDate FROM user_subscription", null)) {
            assertTrue(row.moveToFirst());
            assertEquals("android", row.getString(0));
            assertEquals(100, row.getLong(1));
        }
        assertEquals(CommonDatabase.DB_VERSION, check.getVersion());
        check.close();
    }
}
