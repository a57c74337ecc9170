package com.eldalix.android.ttmonitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;
import com.eldalix.android.ttmonitor.activity.MainActivity;
import com.eldalix.android.ttmonitor.platform.service.BaseMonitorService;
import com.eldalix.android.ttmonitor.service.MonitorService;
import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.monitors.MonitorsAppState;
import com.eldalix.ttm.backend.monitors.PersistentAppState;
import com.eldalix.ttm.backend.monitors.app.MonitorsApp;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;

/**
 * The app started as a process is: the launcher intent's activity, the services it starts run (the
 * XMPP connection lives in MonitorService), the main looper and the network running meanwhile.
 */
public final class StartedApp {
    private MonitorService service;
    public Activity activity;

    /** Robolectric keeps static state between test classes: start as a new process would. */
    public static void freshProcess() {
        UserDefaults.instance = null;
        CommonApp.instance = new MonitorsApp(CommonDatabase.getDatabase(), UserDefaults.getInstance());
        ParseCurrentUser.instance = new ParseCurrentUser();
        XmppLoginManager.instance = null;
        AppSession.instance = null;
        AppFocus.instance = null;
        PersistentAppState.instance = null;
        MonitorsAppState.instance = null;
        BaseMonitorService.Companion.setXmppConnection(null);
        BaseMonitorService.Companion.setRunning(false);
    }

    public static StartedApp launch() {
        Context context = ApplicationProvider.getApplicationContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        StartedApp app = new StartedApp();
        app.activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        return app;
    }

    /** The system's part: services the app started run. */
    public void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(MonitorService.class, intent).create().get();
            }
            service.onStartCommand(intent, 0, 1);
        }
    }

    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + what + " (session " + AppSession.getInstance().getConnectionState() + ")");
            }
            runStartedServices();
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
