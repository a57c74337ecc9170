package com.eldalix.android.ttmonitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import com.eldalix.android.ttmonitor.activity.MainActivity;
import com.eldalix.android.ttmonitor.platform.service.BaseMonitorService;
import com.eldalix.ttm.backend.LocalBackend;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.debugsettings.DebugSettings;
import com.eldalix.ttm.backend.common.whatsnew.WhatsNewVersionStore;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;

/**
 * The app started from its launcher intent as a new process (LocalBackend.freshProcess), the
 * services it starts running (StartedServices), the main looper and the network running meanwhile.
 */
public final class StartedApp {
    public Activity activity;

    public static void freshProcess() {
        LocalBackend.freshProcess();
        BaseMonitorService.Companion.setRunning(false);
        WhatsNewVersionStore.instance = null;
        DebugSettings.instance = null;
    }

    public static StartedApp launch() {
        Context context = ApplicationProvider.getApplicationContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        StartedApp app = new StartedApp();
        app.activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        return app;
    }

    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + what + " (session " + AppSession.getInstance().getConnectionState() + ")");
            }
            StartedServices.run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The screen the main navigation host shows. */
    public Fragment shown() {
        Fragment host = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
