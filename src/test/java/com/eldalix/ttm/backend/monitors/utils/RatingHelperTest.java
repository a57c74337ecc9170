package com.eldalix.ttm.backend.monitors.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.eldalix.ttm.backend.common.helpers.GetRemoteConfigCallback;
import com.eldalix.ttm.backend.common.helpers.RemoteConfig;
import com.eldalix.ttm.backend.common.helpers.RemoteConfigProvider;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store review is asked for after enough monitoring (6 sessions, or 2 of 20 minutes), and after feedback only when allowed. */
@RunWith(RobolectricTestRunner.class)
public class RatingHelperTest {
    private static final long MINUTE = 60_000;
    private final HashMap<String, String> remoteValues = new HashMap<>();
    private RatingHelper rating;

    @Before
    public void setUp() {
        CommonDatabase.instance = new MonitorsDatabase();
        UserDefaults.instance = null;
        CommonApp.instance = new CommonApp(CommonDatabase.instance, UserDefaults.getInstance());
        CommonApp.instance.remoteConfig = new RemoteConfig(new RemoteConfigProvider() {
            @Override
            public HashMap<String, String> getConfig() {
                return remoteValues;
            }

            @Override
            public void fetch(GetRemoteConfigCallback callback) {
            }
        }, null);
        RatingHelper.instance = null;
        rating = RatingHelper.getInstance();
    }

    private void monitored(long minutes, int times) {
        for (int i = 0; i < times; i++) {
            rating.onMonitoringFinished(System.currentTimeMillis() - minutes * MINUTE);
        }
    }

    @Test
    public void sixSessionsAskForAReview() {
        monitored(5, 5);
        assertFalse(rating.shouldRequestReview());
        monitored(5, 1);
        assertTrue(rating.shouldRequestReview());
    }

    @Test
    public void twoSessionsOfTwentyMinutesAskForAReview() {
        monitored(19, 1);
        monitored(20, 1);
        assertFalse(rating.shouldRequestReview());
        monitored(21, 1);
        assertTrue(rating.shouldRequestReview());
    }

    @Test
    public void afterFeedbackOnlyWhenSwitchedOnAndTenDaysPassed() {
        monitored(30, 2);
        UserDefaults defaults = UserDefaults.getInstance();
        defaults.setBoolean("user_made_feedback_interaction", true);
        defaults.storeValue("store_rating_dialog_displayed_time",
                String.valueOf(System.currentTimeMillis() - 11 * 24 * 60 * MINUTE), false);
        assertFalse(rating.shouldRequestReview());

        remoteValues.put("play_store_review_dialog_enabled", "true");
        assertTrue(rating.shouldRequestReview());

        defaults.storeValue("store_rating_dialog_displayed_time",
                String.valueOf(System.currentTimeMillis() - 3 * 24 * 60 * MINUTE), false);
        assertFalse(rating.shouldRequestReview());
    }
}
