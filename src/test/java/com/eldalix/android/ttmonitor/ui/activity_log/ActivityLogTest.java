package com.eldalix.android.ttmonitor.ui.activity_log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.StartedApp;
import com.eldalix.android.ttmonitor.ui.purchase.PlayStore;
import com.eldalix.android.ttmonitor.ui.share.SharePhotoFragment;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.files.FileManager;
import com.eldalix.ttm.backend.common.dao.AbstractDao;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.video.PhotoAsset;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;
import com.eldalix.ttm.backend.monitors.dao.ActivityLogSessionDao;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbActivityLogSession;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActiveMonitoringSession;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogCloudCode;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogSyncManager;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoPreview;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.AwakeEventCompletionCallback;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.CurrentActivityLogEvent;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.AwakeActivityLogEventModel;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;
import com.score.rahasak.utils.OpusEncoder;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 17 from the start, against the local backend (build/backend.sh): a baby station of this app
 * records a monitoring session with a noise (its activity-log recorder, the sound uploaded and the
 * session saved to the cloud); the hub's activity-log button lists it, tapping it opens its
 * events, tapping the noise downloads its sound and plays it; tapping the parent's photo of the
 * session downloads it and its share button offers it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLogTest {

    private StartedApp app;

    /**
     * Robolectric keeps static state between test classes: start as a new process would. The
     * activity log's DAOs and the awake event's file manager are statics, made by whichever test
     * loaded their class first with its database and file system; a new process makes them with
     * its own (MyApp's).
     */
    @Before
    public void freshProcess() throws Exception {
        StartedApp.freshProcess();
        ActivityLogSyncManager.instance = null;
        Field database = AbstractDao.class.getField("database");
        database.setAccessible(true);
        for (AbstractDao<?> dao : List.of(CurrentActivityLogEvent.EVENT_DAO, ActivityLogSessionDao.eventDao, ActivityLogSessionDao.avatarsDao,
                ActivityLogCloudCode.SESSION_DAO, ActivityLogSyncManager.eventDao, ActivityLogSyncManager.sessionDao)) {
            database.set(dao, CommonDatabase.getDatabase());
        }
        FileManager.instance = null;
        Field fileSystem = FileManager.class.getField("filesystem");
        fileSystem.setAccessible(true);
        fileSystem.set(AwakeActivityLogEventModel.fileManager, FileManager.getInstance().filesystem);
    }

    /**
     * The baby station's activity-log recorder, as BabyStation starts and feeds it (sync disabled:
     * the sound is uploaded); a photo, when given, is the parent's snapshot of its camera.
     */
    private ActiveMonitoringSession recordSessionWithANoise(byte[] photo) {
        ActivityLogSyncManager manager = ActivityLogSyncManager.getInstance();
        ActiveMonitoringSession recorder = new ActiveMonitoringSession(UUID.randomUUID().toString(),
                manager.uploadManager, manager.cloudCodeQueue, UUID.randomUUID().toString(), false);
        recorder.updateListeners.setListener(new ActiveMonitoringSession.ActivityLogUpdateListener() {
            @Override public void onUpdateMessage(MonitorsMessages.ActivityLogUpdateMessage updateMessage) { }
            @Override public void onEventCreated(CurrentActivityLogEvent event) { }
            @Override public void onVideoPreview(ActivityLogVideoPreview preview) { }
            @Override public void onEventWithData(CurrentActivityLogEvent event, AwakeEventCompletionCallback completionCallback) {
                completionCallback.onDone();
            }
            @Override public void onEventStarted() { }
            @Override public void onEventFinished() { }
        });
        recorder.started = true;
        recorder.session.set(BaseDbActivityLogSession.DEVICE_NAME, "Nursery phone");
        recorder.session.set(BaseDbActivityLogSession.AVATAR_ID, null);
        recorder.session.set(BaseDbActivityLogSession.START_TIME, System.currentTimeMillis() - 120_000);
        recorder.sessionDao.database.persist(recorder.session);
        recorder.sessionStartTime = System.currentTimeMillis() - 120_000;

        recorder.startAwakeEvent();
        shadowOf(Looper.getMainLooper()).idle();
        // two seconds of a 440 Hz tone, encoded as the station's microphone audio is (20 ms frames)
        OpusEncoder encoder = new OpusEncoder();
        encoder.b(48000, 1, 2048);
        short[] pcm = new short[960];
        byte[] frame = new byte[1000];
        for (int n = 0; n < 100; n++) {
            for (int i = 0; i < pcm.length; i++) {
                pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (n * 960 + i) / 48000.0));
            }
            int size = encoder.a(pcm, 960, frame);
            recorder.currentEvent.file.writeData(java.util.Arrays.copyOf(frame, size));
        }
        if (photo != null) {
            recorder.createPhotoEvent(new PhotoAsset(photo, 64, 48), ActivityLogEventType.CaptureEventReason.MANUAL, null);
        }
        recorder.finishSession();
        return recorder;
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** From the start: the baby station records a session, the hub's activity-log button lists it and a tap opens it. */
    private ActivityLogDetailFragment openRecordedSession(byte[] photo) {
        app = StartedApp.launch();
        Activity activity = app.activity;
        app.waitFor("the session connects to the local backend", () -> AppSession.getInstance().isConnected());

        ActiveMonitoringSession recorder = recordSessionWithANoise(photo);
        app.waitFor("the sound is uploaded and the session saved",
                () -> ActivityLogSyncManager.getInstance().uploadManager.fileQueue.isEmpty()
                        && ActivityLogSyncManager.getInstance().uploadManager.currentItem == null
                        && recorder.session.get(BaseDbActivityLogSession.IS_UPLOADED, true));

        activity.findViewById(R.id.btnActivityLog).performClick();
        app.waitFor("the list shows the session", () -> app.shown() instanceof ActivityLogMasterFragment
                && ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount() >= 2);
        RecyclerView sessions = activity.findViewById(R.id.recyclerView);
        View session = row(sessions, 1);
        assertTrue(((TextView) session.findViewById(R.id.tvSubtitle)).getText().toString().contains("2 min"));

        session.performClick();
        app.waitFor("the session's events show", () -> app.shown() instanceof ActivityLogDetailFragment);
        return (ActivityLogDetailFragment) app.shown();
    }

    @Test
    public void theLogListsARecordedSessionAndPlaysItsNoise() {
        Context context = ApplicationProvider.getApplicationContext();
        ActivityLogDetailFragment detail = openRecordedSession(null);
        RecyclerView events = detail.requireView().findViewById(R.id.recyclerView);
        // summary, start, the noise, end
        assertEquals(4, events.getAdapter().getItemCount());
        assertEquals("Nursery phone", ((TextView) row(events, 0).findViewById(R.id.tvTitle)).getText().toString());
        View noise = row(events, 2);
        assertEquals(context.getString(R.string.avatar_was_awake), ((TextView) noise.findViewById(R.id.tvTitle)).getText().toString());

        // Playing a logged noise is a paid feature: the account pays.
        PlayStore.premium(true);
        noise.performClick();
        app.waitFor("the noise's sound plays", () -> detail.getActivityLogPlayer() != null
                && detail.getActivityLogPlayer().oggPlayer.isPlaying());
        assertEquals(2000, detail.getActivityLogPlayer().oggPlayer.getSampleCount() / 48);
    }

    @Test
    public void aPhotoOfTheLogIsDownloadedAndOfferedForSharing() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        ActivityLogDetailFragment detail = openRecordedSession(jpeg.toByteArray());
        RecyclerView events = detail.requireView().findViewById(R.id.recyclerView);
        int position = 0;
        while (!context.getString(R.string.activity_log_photo_title).equals(((TextView) row(events, position).findViewById(R.id.tvTitle)).getText().toString())) {
            position++;
        }

        row(events, position).performClick();
        app.waitFor("the photo downloaded and shown", () -> detail.getChildFragmentManager().findFragmentByTag("SharePhotoFragment") != null
                && ((SharePhotoFragment) detail.getChildFragmentManager().findFragmentByTag("SharePhotoFragment")).getSnapshotFile() != null);
        SharePhotoFragment photo = (SharePhotoFragment) detail.getChildFragmentManager().findFragmentByTag("SharePhotoFragment");
        photo.getBinding().toolbar.getMenu().performIdentifierAction(R.id.menuShare, 0);
        Intent send = shadowOf(app.activity.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("image/jpeg", send.getType());
        // the offered file (the provider's root "files"): the photo as the backend served it
        Uri offered = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(new File(context.getFilesDir(), offered.getPath().substring("/files/".length())).toPath()));
    }
}
