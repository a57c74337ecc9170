package com.eldalix.android.ttmonitor;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;
import com.eldalix.android.ttmonitor.core.AndroidDefaultEncoder;
import com.eldalix.android.ttmonitor.core.AndroidPlatformThreading;
import com.eldalix.android.ttmonitor.core.exceptions.AppLevelExceptionHandler;
import com.eldalix.android.ttmonitor.platform.platform_classes.AndroidKeyChain;
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core;
import com.eldalix.android.ttmonitor.platform.platform_classes.core.CoreOpenHelperCreator;
import com.eldalix.android.ttmonitor.platform.platform_classes.network.HttpImplementation;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.monitors.MonitorsPlatformClasses;
import com.eldalix.ttm.backend.common.core.db.OpenHelperCreator;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.google.firebase.FirebaseApp;
import crash.AppCrashHandler;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The application the manifest names hands the backend its platform hooks at start. */
@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @Test
    public void startWiresBackendHooksAndFirebase() {
        MyApp app = ApplicationProvider.getApplicationContext();
        assertSame(app, MyApp.instanceOf());
        assertSame(app, Core.appContext);
        assertEquals(app.getPackageName(), Core.INSTANCE.getApp().getPackageName());
        assertTrue(PlatformThreading.instance instanceof AndroidPlatformThreading);
        assertTrue(OpenHelperCreator.instance instanceof CoreOpenHelperCreator);
        // the monitors read the instance as their own hook class
        assertTrue(CommonPlatformClasses.getInstance() instanceof MonitorsPlatformClasses);
        assertTrue(CommonPlatformClasses.getInstance().getKeychain() instanceof AndroidKeyChain);
        assertSame(HttpImplementation.class, CommonPlatformClasses.getInstance().httpClientClass);
        assertTrue(CommonPlatformClasses.getInstance().createEncoder() instanceof AndroidDefaultEncoder);
        assertEquals("6.2.1", MyApp.Companion.getVersionName());
        assertEquals("placeholder-project", FirebaseApp.getInstance().getOptions().getProjectId());
    }

    @Test
    public void fileProviderSharesDebugLogsFromTheExternalCache() {
        MyApp app = ApplicationProvider.getApplicationContext();
        com.eldalix.ttm.backend.LocalBackend.forgetFileProviderRoots();
        File log = new File(app.getExternalCacheDir(), "debug_state.txt");
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".provider", log);
        assertEquals("content://com.eldalix.android.ttmonitor.provider/external_cache/debug_state.txt", uri.toString());
    }

    /**
     * A crash on any thread is counted in its time slot, marks the monitor service as closed on
     * purpose and goes on to the handler the app found at its start; a broadcast that could not be
     * delivered is dropped.
     */
    @Test
    public void crashesAreCountedAndHandedOn() throws InterruptedException {
        ApplicationProvider.getApplicationContext();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AppCrashHandler);
        Thread.UncaughtExceptionHandler found = AppLevelExceptionHandler.androidUncaughtExceptionHandler;
        List<Throwable> handedOn = new ArrayList<>();
        AppLevelExceptionHandler.androidUncaughtExceptionHandler = (thread, e) -> handedOn.add(e);
        try {
            MyApp.getPreferences().putBoolean("close_app_service_normally", false);
            int before = CrashLogger.INSTANCE.getPrefs().getInt(CrashLogger.INSTANCE.currentTimeSlot(), 0);
            RuntimeException crash = new RuntimeException("crash");
            crashThread(crash);
            assertEquals(singletonList(crash), handedOn);
            assertEquals(before + 1, CrashLogger.INSTANCE.getPrefs().getInt(CrashLogger.INSTANCE.currentTimeSlot(), 0));
            assertTrue(MyApp.getPreferences().getPreferences().getBoolean("close_app_service_normally", false));

            MyApp.getPreferences().putBoolean("close_app_service_normally", false);
            crashThread(new CannotDeliverBroadcastException());
            assertEquals(singletonList(crash), handedOn);
            assertEquals(before + 1, CrashLogger.INSTANCE.getPrefs().getInt(CrashLogger.INSTANCE.currentTimeSlot(), 0));
            assertFalse(MyApp.getPreferences().getPreferences().getBoolean("close_app_service_normally", false));
        } finally {
            AppLevelExceptionHandler.androidUncaughtExceptionHandler = found;
        }
    }

    private static void crashThread(RuntimeException e) throws InterruptedException {
        Thread thread = new Thread(() -> { throw e; });
        thread.start();
        thread.join();
    }

    /** Named as the system's exception for a broadcast it could not deliver. */
    private static class CannotDeliverBroadcastException extends RuntimeException {}
}
