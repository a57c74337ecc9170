package com.eldalix.android.ttmonitor.ui.parent_station;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.activity.MainActivity;
import com.eldalix.android.ttmonitor.ui.parent_station.views.dashboard.PSAvatarPreview;
import com.eldalix.android.ttmonitor.ui.parent_station.views.infobars.PSInfoBarView;
import com.eldalix.android.ttmonitor.ui.purchase.DefaultPremiumFragment;
import com.eldalix.android.ttmonitor.ui.purchase.PlayStore;
import com.eldalix.android.ttmonitor.ui.share.ShareVideoFragment;
import com.eldalix.android.ttmonitor.ui.wizard.Device;
import com.eldalix.ttm.backend.LocalBackend;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.VideoActivityLogEventModel;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationVideo;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationVideoRecordingState;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentToBabySession;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.nightmode.NightModeDelayedAudio;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The parent station of ParentStationJobsTest (an app process of its own): pairs with the baby
 * station by its code, opens "Parent Station" on the hub, selects the baby station that monitors,
 * sees it awake (with its noise level) and asleep as the baby's microphone changes, talks to it
 * and turns its light on.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentStationScript {
    @Test
    public void run() throws Exception {
        File dir = new File(System.getProperty("pairing.dir"));
        try {
            Application app = androidx.test.core.app.ApplicationProvider.getApplicationContext();
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
            // Mum's voice in this phone's microphone.
            Stations.microphone(() -> true, 0.1, 15000);
            Device mum = new Device("Mum");
            mum.tap(R.id.secondButton);
            mum.tap(R.id.buttonWelcomeNext);
            Stations.pairByCode(mum, R.string.wizard_manual_pairing_enter_code);
            File codeFile = new File(dir, "code");
            String code = mum.until("the baby station's code", () -> codeFile.exists() ? read(codeFile) : null);
            mum.type(R.id.enterCodeView, code);
            mum.until("the pairing's end", () -> mum.shown(R.id.btnDone) != null || mum.shown(R.id.buttonSkip) != null);
            mum.tap(mum.shown(R.id.btnDone) != null ? R.id.btnDone : R.id.buttonSkip);
            Stations.closeWhatsNew(mum);
            // A second baby station, Playroom, is paired by its code from the side menu's "Add device".
            mum.tap(mum.context.getString(R.string.menu_title));
            mum.tap(mum.context.getString(R.string.menu_add_device));
            mum.tap(mum.context.getString(R.string.wizard_manual_pairing_enter_code));
            File code2File = new File(dir, "code2");
            mum.type(R.id.enterCodeView, mum.until("the Playroom's code", () -> code2File.exists() ? read(code2File) : null));
            mum.until("the second pairing's end", () -> mum.shown(R.id.btnDone) != null || mum.shown(R.id.buttonSkip) != null);
            mum.tap(mum.shown(R.id.btnDone) != null ? R.id.btnDone : R.id.buttonSkip);

            mum.tap(R.id.btnParentStation);
            ActivityController<? extends Activity> parentStation = Stations.started(mum);
            mum.until("Nursery listed", () -> mum.shownText("Nursery"));
            System.out.println("JOB select: Nursery listed");
            // Notifications are off: the station's screen opens the page that says so, which leads to
            // the system's notification settings; back with notifications on, it closes.
            org.robolectric.shadows.ShadowNotificationManager notifications =
                    shadowOf((android.app.NotificationManager) mum.context.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
            notifications.setNotificationsEnabled(false);
            mum.tap("Nursery");
            mum.tap(R.id.btnOpenSettings);
            System.out.println("JOB notifications: " + mum.until("the notification settings",
                    () -> shadowOf((Application) mum.context).getNextStartedActivity()).getAction());
            notifications.setNotificationsEnabled(true);
            mum.tap(R.id.btnClose);
            // The first visit of the station's screen welcomes the parent.
            mum.tap(R.id.next);
            mum.until("the welcome sheet closed", () -> mum.shown(R.id.dialogMessage) == null);
            System.out.println("JOB welcome: the parent's welcome sheet shown and closed");
            PSAvatarPreview preview = mum.until("connected to Nursery", () -> com.eldalix.android.ttmonitor.Stations.ParentStation.INSTANCE.isRunning()
                    && session() != null ? (PSAvatarPreview) mum.shown(R.id.fragmentPsPreviewBaby) : null);
            System.out.println("JOB select: connected to Nursery");
            if (session().stateProxy.stateListeners.listeners.stream().anyMatch(com.eldalix.android.ttmonitor.ParentStationUpdateListener.class::isInstance)) {
                System.out.println("JOB updates: Nursery's state reaches the notification's listener");
            }

            // The baby cries: awake, with the noise level; then silence: asleep.
            new File(dir, "loud").createNewFile();
            double level = mum.until("Nursery awake", () -> preview.getBinding().groupAwake.getVisibility() == View.VISIBLE
                    && preview.getBinding().noiseMeter.getNoiseLevel() > 0 ? preview.getBinding().noiseMeter.getNoiseLevel() : null);
            System.out.println("JOB live: awake, noise level " + level);
            new File(dir, "loud").delete();
            mum.until("Nursery asleep", () -> preview.getBinding().groupSleeping.getVisibility() == View.VISIBLE);
            System.out.println("JOB live: asleep");

            // Push to talk: the mic button talks until it is tapped again.
            mum.tap(R.id.buttonMic);
            mum.until("talking", () -> session().pushToTalk.talking);
            mum.until("the baby station hears Mum", () -> new File(dir, "voice").exists());
            long talkStart = SystemClock.elapsedRealtime();
            mum.until("Mum talks a second", () -> SystemClock.elapsedRealtime() - talkStart > 1000);
            mum.tap(R.id.buttonMic);
            mum.until("talking ended", () -> !session().pushToTalk.talking);
            System.out.println("JOB talk: Mum talked to the baby station");

            // The light button's command turns the baby station's light on.
            mum.tap(R.id.buttonLight);
            mum.until("the light on", () -> new File(dir, "light").exists());
            System.out.println("JOB command: the light reached the baby station");

            // Mum doesn't pay: the video's Record leads her to Premium, and nothing is recorded;
            // back on the video, it stops after its free seconds and Premium offers more, with no error.
            mum.tap(R.id.buttonStartVideo);
            mum.tap(R.id.btnMenu);
            mum.tap(mum.context.getString(R.string.button_record), R.id.actionButton);
            String banner = premiumOffered(mum, parentStation.get());
            if (session().video.recorder.state != ParentStationVideoRecordingState.STARTED) {
                System.out.println("JOB free record: Premium offered: " + banner);
            }
            long deadline = mum.until("the free seconds counted", () -> session().video.freemiumDeadline.orElse(null));
            banner = premiumOffered(mum, parentStation.get());
            mum.until("the avatar preview again", () -> mum.shown(R.id.fragmentPsPreviewBaby));
            if (System.currentTimeMillis() >= deadline && mum.shownText(mum.context.getString(R.string.video_error_dialog_title)) == null) {
                System.out.println("JOB free video: stopped after " + ParentStationVideo.FREEMIUM_TIME_MILLIS + " ms, Premium offered: " + banner);
            }

            // From here on Mum's account pays: the video has no free time limit, she records it and
            // sets what the activity log records on motion.
            PlayStore.premium(true);
            // A snapshot: the video button shows Nursery's video, its menu takes a photo, which the
            // parent saves and offers for sharing; the video button again leads back to the preview.
            mum.tap(R.id.buttonStartVideo);
            mum.tap(R.id.btnMenu);
            mum.tap(mum.context.getString(R.string.button_snapshot), R.id.actionButton);
            String failed = mum.context.getString(R.string.error_dialog_title);
            mum.until("the snapshot or its error", () -> mum.shownText(failed) != null || mum.shown(R.id.previewImage) instanceof android.widget.ImageView
                    && ((android.widget.ImageView) mum.shown(R.id.previewImage)).getDrawable() != null);
            if (mum.shownText(failed) != null) {
                // No picture (aSnapshotIsSavedAndOfferedForSharing fails): the other jobs go on.
                System.out.println("snapshot: the baby station had no picture");
                mum.tap(mum.context.getString(R.string.button_ok));
            } else {
                mum.tap(mum.context.getString(R.string.button_share));
                android.content.Intent send = mum.until("the share sheet", () -> {
                    android.content.Intent started = shadowOf(app).getNextStartedActivity();
                    return started != null && android.content.Intent.ACTION_CHOOSER.equals(started.getAction()) ? started : null;
                }).getParcelableExtra(android.content.Intent.EXTRA_INTENT, android.content.Intent.class);
                // The offered picture, a file of the app's files (the provider's root "files").
                android.net.Uri snapshot = send.getParcelableExtra(android.content.Intent.EXTRA_STREAM, android.net.Uri.class);
                File saved = new File(app.getFilesDir(), snapshot.getPath().substring("/files/".length()));
                if (android.content.Intent.ACTION_SEND.equals(send.getAction()) && saved.isFile() && android.graphics.BitmapFactory.decodeFile(saved.getPath()) != null) {
                    System.out.println("JOB snapshot: saved " + saved.getName() + " and offered for sharing");
                }
                Stations.closeScreen(mum, mum.context.getString(R.string.snapshot_title));
            }
            recordAVideo(mum, parentStation.get());
            mum.tap(R.id.buttonStopVideo);
            mum.until("the avatar preview again", () -> mum.shown(R.id.fragmentPsPreviewBaby));

            // The station's settings, from the preview's menu: the microphone's sensitivity goes to
            // the baby station, what the activity log records on motion to the account's cloud settings.
            mum.tap(R.id.fragmentPsPreviewButtonsSettings);
            mum.tap(mum.context.getString(R.string.settings));
            mum.tap(mum.context.getString(R.string.ps_settings_noise_sensitivity));
            mum.tap(mum.context.getString(R.string.noise_sensitivity_low));
            mum.until("the baby station's sensitivity low", () -> new File(dir, "sensitivity").exists());
            System.out.println("JOB settings: the microphone's sensitivity reached the baby station");
            // The station's avatar, at the page's top: with no profile yet its editor opens for a new one.
            mum.until("the settings' top", () -> {
                RecyclerView page = (RecyclerView) mum.shown(androidx.preference.R.id.recycler_view);
                if (page != null) page.scrollToPosition(0);
                return mum.shownText(mum.context.getString(R.string.ps_settings_avatar));
            });
            mum.tap(mum.context.getString(R.string.ps_settings_avatar));
            mum.type(R.id.etName, "Anna");
            mum.tap(mum.context.getString(R.string.button_save));
            mum.until("the settings again", () -> mum.shownText(mum.context.getString(R.string.ps_settings_noise_sensitivity)));
            // Mum scrolls the settings to their end.
            RecyclerView list = (RecyclerView) mum.shown(androidx.preference.R.id.recycler_view);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            mum.tap(mum.context.getString(R.string.ps_settings_events));
            mum.tap(mum.context.getString(R.string.ps_settings_motion_capture));
            mum.tap(mum.context.getString(R.string.ps_settings_photo));
            mum.until("the motion capture on the server", () -> {
                try {
                    return "photo".equals(LocalBackend.result("syncCloudSettings", Map.of("settings", new JSONObject())).getJSONObject("result")
                            .optString("activity_log_motion_capture")) ? true : null;
                } catch (Exception notYet) {
                    return null;
                }
            });
            System.out.println("JOB settings: the motion capture reached the account's cloud settings");
            Stations.closeScreen(mum, mum.context.getString(R.string.ps_settings_events));
            // Advanced, Night mode: the delayed sound goes off (the setting the night mode reads), a
            // step of the brightness lights the screen so until the preview ends a second later.
            mum.tap(mum.context.getString(R.string.ps_settings_advanced));
            mum.tap(mum.context.getString(R.string.ps_settings_night_mode));
            mum.tap(mum.context.getString(R.string.ps_settings_delayed_audio));
            mum.tap("0");
            mum.until("the delayed sound off", () -> NightModeDelayedAudio.userDefaults.getInt(5, "delayedAudioSeconds") == 0);
            mum.until("the brightness", () -> mum.shown(androidx.preference.R.id.seekbar)).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            float previewed = parentStation.get().getWindow().getAttributes().screenBrightness;
            mum.until("the preview's end", () -> parentStation.get().getWindow().getAttributes().screenBrightness < 0);
            System.out.println("JOB night mode: delayed sound off, brightness " + previewed + " previewed");
            Stations.closeScreen(mum, mum.context.getString(R.string.ps_settings_night_mode));
            Stations.closeScreen(mum, mum.context.getString(R.string.ps_settings_advanced));
            Stations.closeScreen(mum, mum.context.getString(R.string.settings));
            System.out.println("JOB avatar: the preview says " + mum.until("Anna on the preview", () -> {
                PSAvatarPreview shown = (PSAvatarPreview) mum.shown(R.id.fragmentPsPreviewBaby);
                String text = shown == null ? "" : shown.getBinding().sleepingText.getText().toString();
                return text.contains("Anna") ? text : null;
            }));

            // Mum leaves the parent station's screen and comes back by the launcher: the restore
            // screen takes her to the station that still monitors, and it follows the baby again.
            parentStation.pause().stop().destroy();
            mum.until("the screen left", () -> mum.shown(R.id.fragmentPsPreviewBaby) == null);
            Robolectric.buildActivity(MainActivity.class, mum.context.getPackageManager().getLaunchIntentForPackage(mum.context.getPackageName())).setup();
            Stations.started(mum);
            PSAvatarPreview again = mum.until("Nursery shown again", () -> (PSAvatarPreview) mum.shown(R.id.fragmentPsPreviewBaby));
            new File(dir, "loud").createNewFile();
            mum.until("Nursery awake again", () -> again.getBinding().groupAwake.getVisibility() == View.VISIBLE);
            new File(dir, "loud").delete();
            System.out.println("JOB restore: back to Nursery");
            // The preview counts the monitoring from the baby station's start, and the last noise from that cry.
            PSInfoBarView monitoring = (PSInfoBarView) mum.shown(R.id.fragmentPsPreviewMonitoringTime);
            String monitored = mum.until("a minute monitored", () -> monitoring.getBinding().timeText.getText().toString().startsWith("<")
                    ? null : monitoring.getBinding().timeText.getText().toString());
            System.out.println("JOB times: monitoring " + monitored + ", " + mum.until("Nursery asleep, its last noise", () ->
                    again.getBinding().groupSleeping.getVisibility() == View.VISIBLE && again.getBinding().lastActivityText.length() > 0
                            ? again.getBinding().lastActivityText.getText() : null));

            // The sensitivity holds: the settings show what the baby station keeps.
            mum.tap(R.id.fragmentPsPreviewButtonsSettings);
            mum.tap(mum.context.getString(R.string.settings));
            mum.until("Low shown", () -> mum.shownText(mum.context.getString(R.string.noise_sensitivity_low)));
            System.out.println("JOB settings: the sensitivity holds after the restart");
            Stations.closeScreen(mum, mum.context.getString(R.string.settings));
            mum.back();

            // Playroom joins by the stations panel's "add station"; the panel's dashboard shows
            // both, and a tap on Playroom's tile shows it alone.
            mum.until("Playroom monitoring", () -> new File(dir, "playroom").exists());
            lastPanelItem(mum, 1).performClick();
            mum.tap("Playroom");
            mum.until("both connected", () -> com.eldalix.android.ttmonitor.Stations.ParentStation.INSTANCE.getParentStation().getSessions().size() == 2);
            lastPanelItem(mum, 3).performClick();
            mum.until("both on the dashboard", () -> mum.shownText("Nursery") != null && mum.shownText("Playroom") != null);
            System.out.println("JOB dashboard: Nursery and Playroom shown");
            mum.tap("Playroom");
            mum.until("Playroom alone", () -> "Playroom".equals(session().getDevice().name) && mum.shown(R.id.fragmentPsPreviewBaby) != null);
            System.out.println("JOB dashboard: a tap shows Playroom alone");
        } finally {
            new File(dir, "done").createNewFile();
            ShadowAudioRecord.clearSource();
        }
    }

    /**
     * A recording (the account pays; a free one is led to Premium): the video preview's menu
     * starts it, its button stops it after some seconds, and the share-video screen plays the
     * recorded file.
     */
    private static void recordAVideo(Device mum, Activity station) throws Exception {
        // The phone's animations are off: Robolectric runs an animation's frames at once, taking
        // the app's clock through the record button's 60 s countdown, which then hides the button.
        android.animation.ValueAnimator.setDurationScale(0);
        mum.tap(R.id.btnMenu);
        mum.tap(mum.context.getString(R.string.button_record), R.id.actionButton);
        mum.until("recording", () -> session().video.recorder.state == ParentStationVideoRecordingState.STARTED);
        java.time.Instant start = java.time.Instant.now();
        mum.until("three seconds recorded", () -> java.time.Duration.between(start, java.time.Instant.now()).toMillis() > 3000);
        mum.tap(R.id.recordButton);
        ShareVideoFragment share = mum.until("the share-video screen", () -> resumed(((androidx.fragment.app.FragmentActivity) station).getSupportFragmentManager(), ShareVideoFragment.class));
        VideoActivityLogEventModel video = (VideoActivityLogEventModel) share.getViewModel().getActivityLogEvent();
        mum.tap(R.id.btnPlay);
        String played = mum.until("the recording played", () -> share.getPlayer() == null || share.getPlayer().getCurrentMediaItem() == null ? null
                : share.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        byte[] file = new java.net.URL(played).openStream().readAllBytes();
        if (file.length > 0 && video.fileRelatedLength >= 2000) {
            System.out.println("JOB record: " + video.fileRelatedLength + " ms of video recorded, the share-video screen plays its file ("
                    + file.length + " bytes)");
        }
        Stations.closeScreen(mum, mum.context.getString(R.string.share_video_title));
        android.animation.ValueAnimator.setDurationScale(1);
    }

    /** The Premium screen, once it shows, closed again by its close button: the banner it was opened with. */
    private static String premiumOffered(Device mum, Activity station) throws Exception {
        DefaultPremiumFragment premium = mum.until("Premium", () -> resumed(((androidx.fragment.app.FragmentActivity) station).getSupportFragmentManager(), DefaultPremiumFragment.class));
        Stations.closeScreen(mum, mum.context.getString(R.string.premium_title));
        mum.until("Premium closed", () -> !premium.isResumed());
        return premium.requireArguments().getString("premiumBanner");
    }

    private static <T extends androidx.fragment.app.Fragment> T resumed(androidx.fragment.app.FragmentManager fragments, Class<T> type) {
        for (androidx.fragment.app.Fragment fragment : fragments.getFragments()) {
            T found = type.isInstance(fragment) ? type.cast(fragment) : resumed(fragment.getChildFragmentManager(), type);
            if (found != null && found.isResumed()) return found;
        }
        return null;
    }

    /** The last item of the stations panel once it holds this many. */
    private static View lastPanelItem(Device mum, int items) throws Exception {
        return mum.until(items + " stations panel items", () -> {
            RecyclerView panel = (RecyclerView) mum.shown(R.id.recyclerView);
            return panel != null && panel.getChildCount() >= items ? panel.getChildAt(panel.getChildCount() - 1) : null;
        });
    }

    private static ParentToBabySession session() {
        return com.eldalix.android.ttmonitor.Stations.ParentStation.INSTANCE.getParentStation().multiParentStation.currentSession;
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
