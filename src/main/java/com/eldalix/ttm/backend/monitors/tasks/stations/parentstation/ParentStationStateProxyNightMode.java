/*
 * Adapts the proxy's full update callbacks to a narrower listener that receives only error,
 * battery status and monitor state changes. It forwards each of these three calls unchanged and
 * drops every other callback.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus;
import com.eldalix.ttm.backend.common.tasks.stations.StationDevice;
import com.eldalix.ttm.backend.monitors.tasks.stations.MonitorState;
import com.eldalix.ttm.backend.monitors.tasks.stations.StationAvatar;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ParentStationStateProxyNightMode implements ParentStationStateProxy.UpdateListener, ManualRelease {

    public interface Listener {
        void onError(final ParentStationError error);
        void onBatteryStatus(@Nonnull final BatteryStatus batteryStatus);
        void onMonitorState(@Nonnull final MonitorState monitorState);
    }

    /**
     * Each of the three forwarding callbacks calls this listener directly, so it must be set
     * before the adapter is added to a proxy.
     */
    public Listener listener;

    public ParentStationStateProxyNightMode(final Listener listener)
    {
        this.listener = listener;
    }

    /**
     * Avatar, activity, elapsed time, volume, device, update-finished, refresh and motion-detector
     * callbacks all have empty bodies here.
     */
    @Override
    public final void onAvatarChanged(StationAvatar avatar) {

    }

    @Override
    public final void onRecentActivityUpdated(@Nullable Long deltaTimeMs, @Nonnull RecentActivityProcessor.RecentActivityType activityType) {

    }

    @Override
    public final void onElapsedTime(long ms) {

    }

    @Override
    public final void onVolumeChanged(double level) {

    }

    @Override
    public final void onStationDeviceChanged(@Nonnull StationDevice device) {

    }

    @Override
    public final void onStateErrorChanged(ParentStationError error)
    {
        // The error can be null; the proxy replays a null error when none is set.
        listener.onError(error);
    }

    @Override
    public final void onBatteryStatusChanged(@Nonnull BatteryStatus batteryStatus)
    {
        listener.onBatteryStatus(batteryStatus);
    }

    @Override
    public final void onUpdateFinished() {

    }

    @Override
    public final void onRefresh() {

    }

    @Override
    public final void onMonitorStateChanged(@Nonnull MonitorState monitorState)
    {
        listener.onMonitorState(monitorState);
    }

    @Override
    public final void onMotionDetectorProblem(@Nonnull ParentStationStateProxy.MotionDetectorProblem problem)
    {

    }

    @Override
    public final void release() {
        throw null;
    }
}
