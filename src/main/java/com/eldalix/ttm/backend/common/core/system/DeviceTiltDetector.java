/*
 * Owns a platform tilt detector created reflectively and a SmartTimer that fires a TimerCallback
 * for this detector every second once started. start and stop only drive the timer, and release
 * releases the listeners and then the timer.
 */
package com.eldalix.ttm.backend.common.core.system;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;

import java.util.Objects;

import javax.annotation.Nullable;

import callbacks.TimerCallback;

public class DeviceTiltDetector implements ManualRelease {

    public final MulticastListener<DeviceTiltDetectorListener> listeners;
    public final DeviceTiltDetectorPlatformInbound platformInbound;
    public final SmartTimer timer;
    @Nullable
    public DeviceTiltState tiltState;

    public DeviceTiltDetector() {
        CommonPlatformClasses classes = CommonPlatformClasses.getInstance();
        Objects.requireNonNull(classes);
        DeviceTiltDetectorPlatformInbound inbound;
        try {
            inbound = classes.deviceTiltDetectorClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        platformInbound = inbound;
        timer = new SmartTimer("timer.deviceTiltDetector");
        listeners = new MulticastListener<>();
        // Null until some code stores a state; nothing in this class sets it.
        tiltState = null;

        // runWhenStarts is false, so the first tick comes 1000 ms after start, not at start.
        timer.schedule(new TimerCallback(this), 1000, true, false);
    }

    /**
     * Starts checking the tilt once a second.
     */
    public void start() {
        timer.start();
    }

    public void stop() {
        // SmartTimer.stop throws IllegalStateException if the timer is not running, for example
        // when stop comes before start.
        timer.stop();
    }

    @Override
    public void release() {
        listeners.release();
        timer.release();
    }
}
