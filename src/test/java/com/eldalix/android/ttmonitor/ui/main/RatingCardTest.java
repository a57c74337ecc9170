package com.eldalix.android.ttmonitor.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.StartedApp;
import com.eldalix.ttm.backend.monitors.utils.RatingHelper;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 25 from the start: after two long monitoring sessions the hub reveals the rating card; a
 * like shows the store rating popup and is the feedback that keeps the card away.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingCardTest {

    @Before
    public void freshProcess() {
        StartedApp.freshProcess();
        RatingHelper.instance = null;
    }

    @Test
    public void twoLongSessionsRevealTheCardAndALikeAsksForAStoreRating() {
        long twentyOneMinutesAgo = System.currentTimeMillis() - 21 * 60 * 1000;
        RatingHelper.getInstance().onMonitoringFinished(twentyOneMinutesAgo);
        RatingHelper.getInstance().onMonitoringFinished(twentyOneMinutesAgo);

        StartedApp app = StartedApp.launch();
        View card = app.activity.findViewById(R.id.ratingCard);
        app.waitFor("the rating card", () -> card.isShown() && card.getAlpha() == 1f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue("the card stays", card.isShown());

        card.findViewById(R.id.btnLike).performClick();
        FragmentActivity activity = (FragmentActivity) app.activity;
        app.waitFor("the store rating popup",
                () -> activity.getSupportFragmentManager().findFragmentByTag("RateAppThankYouDialogFragment") != null);
        assertEquals(View.GONE, card.getVisibility());
        assertFalse(RatingHelper.getInstance().shouldRequestReview());
        assertNotNull(RatingHelper.getInstance().userDefaults.getString("store_rating_dialog_displayed_time"));
    }
}
