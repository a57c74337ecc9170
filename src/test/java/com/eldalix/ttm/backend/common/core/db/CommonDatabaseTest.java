package com.eldalix.ttm.backend.common.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.common.dao.UserSubscriptionDao;
import com.eldalix.ttm.backend.common.database.model.BaseDbUserSubscription;
import com.eldalix.ttm.backend.common.database.model.DbUserSubscription;
import com.yahoo.squidb.android.AndroidOpenHelper;
import com.yahoo.squidb.android.SQLiteDatabaseAdapter;
import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidDatabase;
import com.yahoo.squidb.sql.Query;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's database keeps models across save, query, update and delete, and handles version changes. */
@RunWith(RobolectricTestRunner.class)
public class CommonDatabaseTest {
    private final List<Integer> upgradedFrom = new ArrayList<>();

    /** A database whose file is opened as if it were at the given schema version. */
    private CommonDatabase open(int fileVersion) {
        OpenHelperCreator.instance = new OpenHelperCreator() {
            @Override
            public ISQLiteOpenHelper createOpenHelper(String name, SquidDatabase.OpenHelperDelegate delegate, int version) {
                return new AndroidOpenHelper(RuntimeEnvironment.getApplication(), name, delegate, fileVersion);
            }
        };
        CommonDatabase.instance = new CommonDatabase() {
            @Override
            public void upgradeDatabase(SQLiteDatabaseAdapter db, int oldVersion) {
                upgradedFrom.add(oldVersion);
            }

            @Override
            public void initializeDatabase() {
            }
        };
        return CommonDatabase.instance;
    }

    private static DbUserSubscription subscription(String platform, long expires) {
        DbUserSubscription model = new DbUserSubscription();
        model.set(BaseDbUserSubscription.platform, platform);
        model.set(BaseDbUserSubscription.expirationDate, expires);
        return model;
    }

    private static ArrayList<DbUserSubscription> byPlatform(CommonDatabase db, String platform) {
        return db.queryModels(DbUserSubscription.class,
                new Query(BaseDbUserSubscription.columns).where(BaseDbUserSubscription.platform.eq(platform)));
    }

    @Test
    public void modelRoundTrip() {
        CommonDatabase db = open(CommonDatabase.DB_VERSION);
        DbUserSubscription android = subscription("android", 100L);
        db.persist(android);
        db.persist(subscription("ios", 200L));
        assertTrue(android.getRowId() > 0);

        ArrayList<DbUserSubscription> found = byPlatform(db, "android");
        assertEquals(1, found.size());
        assertEquals(Long.valueOf(100L), found.get(0).getExpirationDate());
        assertEquals(android.getRowId(), found.get(0).getRowId());

        found.get(0).set(BaseDbUserSubscription.expirationDate, 300L);
        db.persist(found.get(0));
        assertEquals(Long.valueOf(300L), byPlatform(db, "android").get(0).getExpirationDate());
        assertEquals(2, db.queryModels(DbUserSubscription.class, new Query(BaseDbUserSubscription.columns)).size());

        db.deleteWhere(DbUserSubscription.class, BaseDbUserSubscription.platform.eq("android"));
        assertTrue(byPlatform(db, "android").isEmpty());
        assertEquals(1, byPlatform(db, "ios").size());
    }

    @Test
    public void subscriptionDaoGivesFirstRowOrNull() {
        CommonDatabase db = open(CommonDatabase.DB_VERSION);
        UserSubscriptionDao dao = new UserSubscriptionDao();
        assertNull(dao.getUserSubscription());

        db.persist(subscription("android", 100L));
        db.persist(subscription("ios", 200L));
        assertEquals("android", dao.getUserSubscription().get(BaseDbUserSubscription.platform));
    }

    @Test
    public void upgradeHandsOldVersionOnAndDowngradeStartsAfresh() {
        open(CommonDatabase.DB_VERSION - 1).persist(subscription("android", 100L));
        CommonDatabase upgraded = open(CommonDatabase.DB_VERSION);
        assertEquals(1, byPlatform(upgraded, "android").size());
        assertEquals(List.of(CommonDatabase.DB_VERSION - 1), upgradedFrom);

        open(CommonDatabase.DB_VERSION + 1).persist(subscription("ios", 200L));
        CommonDatabase downgraded = open(CommonDatabase.DB_VERSION);
        assertTrue(byPlatform(downgraded, "android").isEmpty());
        assertTrue(byPlatform(downgraded, "ios").isEmpty());
    }
}
