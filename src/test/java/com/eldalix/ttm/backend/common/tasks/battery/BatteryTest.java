package com.eldalix.ttm.backend.common.tasks.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.junit.Before;
import org.junit.Test;

import pb.PbComm.BatteryStatus.BatteryState;

/** Battery readings from the platform: every status reaches the listeners, the low alert once per discharge. */
public class BatteryTest {

    private BatteryPlatformOutbound platform;
    private final List<String> heard = new ArrayList<>();
    private Battery battery;

    @Before
    public void setUp() {
        CommonPlatformClasses.instance = new CommonPlatformClasses();
        CommonPlatformClasses.instance.batteryPlatformInbound = outbound -> platform = outbound;
        battery = new Battery();
        battery.listeners.addListener(new BatteryStateListener() {
            @Override
            public void onStatusChanged(@Nonnull BatteryStatus status) {
                heard.add(status.state + " " + status.level);
            }

            @Override
            public void onChargingStateChanged() {
                heard.add("alert");
            }
        });
    }

    private void measure(int level, BatteryState state) {
        platform.onMeasured(new BatteryStatus(level, state));
    }

    @Test
    public void lowAlertFiresOncePerDischargeAndIsRearmedByCharging() {
        measure(50, BatteryState.DISCHARGING);
        measure(21, BatteryState.DISCHARGING);
        measure(20, BatteryState.DISCHARGING);
        measure(15, BatteryState.DISCHARGING);
        assertEquals(List.of("DISCHARGING 50", "DISCHARGING 21", "alert", "DISCHARGING 20", "DISCHARGING 15"), heard);
        assertEquals(15, battery.status.level);

        heard.clear();
        measure(16, BatteryState.CHARGING);
        measure(12, BatteryState.DISCHARGING);
        assertEquals(List.of("CHARGING 16", "alert", "DISCHARGING 12"), heard);

        heard.clear();
        measure(100, BatteryState.FULL);
        measure(19, BatteryState.UNKNOWN);
        measure(18, BatteryState.DISCHARGING);
        assertEquals(List.of("FULL 100", "UNKNOWN 19", "alert", "DISCHARGING 18"), heard);
    }

    @Test
    public void batteryWithoutAReadingIsNotLow() {
        assertEquals(-1, battery.status.level);
        assertFalse(battery.status.isLow());
    }

    @Test
    public void statusIsLowAtTenPercentAndTravelsAsProto() {
        assertTrue(new BatteryStatus(10, BatteryState.DISCHARGING).isLow());
        assertFalse(new BatteryStatus(11, BatteryState.DISCHARGING).isLow());

        BatteryStatus received = new BatteryStatus(new BatteryStatus(42, BatteryState.CHARGING).toProto());
        assertEquals(42, received.level);
        assertEquals(BatteryState.CHARGING, received.state);
    }
}
