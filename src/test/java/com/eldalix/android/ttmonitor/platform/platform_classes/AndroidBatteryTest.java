package com.eldalix.android.ttmonitor.platform.platform_classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core;
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pb.PbComm.BatteryStatus.BatteryState;

/**
 * The baby station's battery reading from the sticky ACTION_BATTERY_CHANGED broadcast: state
 * mapping, level as a truncated percentage, only changes passed on, and a retry while the level
 * is not known yet.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidBatteryTest {
    private Context context;
    private final List<BatteryStatus> measured = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Core.setAppContext(context);
    }

    private Intent battery(int status, int level, int scale) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        if (status != 0) intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        if (level >= 0) intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        if (scale >= 0) intent.putExtra(BatteryManager.EXTRA_SCALE, scale);
        return intent;
    }

    private String last() {
        BatteryStatus status = measured.get(measured.size() - 1);
        return status.level + " " + status.state;
    }

    @Test
    public void stickyBatteryStateIsMappedAndOnlyChangesArePassedOn() {
        context.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING, 45, 50));
        AndroidBattery battery = new AndroidBattery();
        battery.startMonitoring(measured::add);
        assertEquals("90 CHARGING", last());

        battery.onReceive(context, battery(BatteryManager.BATTERY_STATUS_CHARGING, 45, 50));
        assertEquals(1, measured.size());

        battery.onReceive(context, battery(BatteryManager.BATTERY_STATUS_FULL, 100, 100));
        assertEquals("100 DISCHARGING", last());
        battery.onReceive(context, battery(BatteryManager.BATTERY_STATUS_NOT_CHARGING, 99, 100));
        assertEquals("99 DISCHARGING", last());
        battery.onReceive(context, battery(0, 99, 100));
        assertEquals("99 UNKNOWN", last());
        battery.onReceive(context, battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 2, 3));
        assertEquals("66 DISCHARGING", last());
        assertEquals(5, measured.size());
    }

    @Test
    public void levelNotKnownYetIsReadAgainFromTheStickyBroadcastAfterTwoSeconds() {
        context.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_DISCHARGING, -1, 100));
        AndroidBattery battery = new AndroidBattery();
        battery.startMonitoring(measured::add);
        assertTrue(measured.isEmpty());

        context.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 30, 100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("30 DISCHARGING", last());
    }
}
