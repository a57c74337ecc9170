package com.eldalix.android.ttmonitor.ui.debug_console;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import androidx.fragment.app.FragmentActivity;
import com.eldalix.android.ttmonitor.StartedApp;
import com.eldalix.ttm.backend.common.tasks.debugsettings.DebugSettings;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 26 from the start: with the developers' console switch on, a four-finger touch on the hub
 * opens the debug console; with it off, the touch goes to the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugConsoleTest {

    @Before
    public void freshProcess() {
        StartedApp.freshProcess();
    }

    private static MotionEvent fingers(int count) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + 50 * i;
            coords[i].y = 400;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void fourFingersOpenTheConsoleOnlyWhenItIsSwitchedOn() {
        StartedApp app = StartedApp.launch();
        FragmentActivity activity = (FragmentActivity) app.activity;
        app.waitFor("the connected hub", () -> activity.findViewById(com.eldalix.android.ttmonitor.R.id.btnBabyStation).isShown());

        activity.dispatchTouchEvent(fingers(4));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(DebugConsoleFragment.TAG));

        DebugSettings.getInstance().userDefaults.setBoolean("consoleEnabled", true);
        assertTrue(activity.dispatchTouchEvent(fingers(4)));
        DebugConsoleFragment console = (DebugConsoleFragment) activity.getSupportFragmentManager().findFragmentByTag(DebugConsoleFragment.TAG);
        assertNotNull(console);
        app.waitFor("the console's log", () -> console.getDialog() != null && console.getDialog().isShowing());
    }
}
