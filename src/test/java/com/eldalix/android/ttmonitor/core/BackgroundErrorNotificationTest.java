package com.eldalix.android.ttmonitor.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import androidx.test.core.app.ApplicationProvider;

import com.eldalix.android.ttmonitor.MyApp;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.InMonitoringLocalPushNotifications;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationError;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An error of a session monitored in the background reaches the user as a local notification on
 * the monitoring channel, through the platform class MyApp hands the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundErrorNotificationTest {

    @Test
    public void aSessionErrorIsPostedOnTheMonitoringChannel() {
        MyApp app = ApplicationProvider.getApplicationContext();
        InMonitoringLocalPushNotifications.INSTANCE.showError(ParentStationError.HIS_NETWORK_ERROR);

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.connection_lost_title), posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_channel_id_monitoring), posted.get(0).getChannelId());
    }
}
