package com.eldalix.android.ttmonitor.ui.parent_station;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import androidx.appcompat.widget.Toolbar;
import com.eldalix.android.ttmonitor.ui.wizard.Device;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncManager;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.GetLibraryLullabiesCallback;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesDao;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesLibrary;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.ParseLibraryLullaby;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

/** The steps both station scripts take on their device besides its taps. */
public final class Stations {
    private Stations() {}

    /** Closes the What's-new window the hub opens after the wizard, by its close button. */
    static void closeWhatsNew(Device device) throws Exception {
        closeScreen(device, "What's new");
        device.until("What's new closed", () -> device.shownText("What's new") == null);
    }

    /** Taps the close button of the toolbar in the window that shows this text (its title). */
    static void closeScreen(Device device, String title) throws Exception {
        View shown = device.until(title, () -> device.shownText(title));
        View close = find(shown.getRootView());
        if (close != null) close.performClick();
    }

    /** The navigation (close) button of the first toolbar under the view. */
    private static View find(View view) {
        if (view instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) view;
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The phone's microphone (16 kHz, in real time): a tone of this step and amplitude while it is on, else silence. */
    public static void microphone(BooleanSupplier on, double step, int amplitude) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    Thread.sleep(Math.max(1, sizeInShorts / 16));
                } catch (InterruptedException e) {
                    return 0;
                }
                boolean sounding = on.getAsBoolean();
                for (int i = 0; i < sizeInShorts; i++, sample++) {
                    audioData[offsetInShorts + i] = sounding ? (short) (Math.sin(sample * step) * amplitude) : 0;
                }
                return sizeInShorts;
            }
        });
    }

    /**
     * The account takes the library's first lullaby, as the library screen does (the baby
     * station's player starts with the phone's first lullaby; one kept only on the phone is
     * removed by the account's next lullaby sync).
     */
    static void takeLibraryLullaby(Device device) throws Exception {
        LullabiesLibrary library = new LullabiesLibrary();
        library.fetchLibrary(new GetLibraryLullabiesCallback() {
            @Override
            public void onSuccess(ArrayList<ParseLibraryLullaby> lullabies) {
                library.addLullaby(lullabies.get(0), error -> {});
            }

            @Override
            public void onError(Exception ex) {}
        });
        // A sync of the account's items started before it was taken would remove it again.
        device.until("a lullaby of the account, synced", () ->
                new LullabiesDao().getAll().isEmpty() || CloudAccountSyncManager.instance.operationQueue.size() > 0 ? null : true);
    }

    /** The activity the last tap started, created as the system would. */
    static Activity startedActivity(Device device) throws Exception {
        return started(device).get();
    }

    /** The same, with its controller (to leave it later). */
    static ActivityController<? extends Activity> started(Device device) throws Exception {
        Intent next = device.until("an activity started", () -> shadowOf((Application) device.context).getNextStartedActivity());
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
    }
}
