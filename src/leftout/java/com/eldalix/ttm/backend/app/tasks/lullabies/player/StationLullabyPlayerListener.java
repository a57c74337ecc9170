/*
 * Observer callbacks for StationLullabyPlayer state changes: pause, resume, start, stop, volume,
 * position, error and finish. Each one receives the player that raised it, so a listener attached
 * to several players can tell them apart. ObjectiveCName sets the Objective-C selector of each,
 * e.g. onVolumeChanged:withValue: for the volume change.
 */
package com.eldalix.ttm.backend.app.tasks.lullabies.player;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

public interface StationLullabyPlayerListener {

    @ObjectiveCName("onPaused:")
    public void onPaused(@Nonnull StationLullabyPlayer player);

    @ObjectiveCName("onResumed:")
    public void onResumed(@Nonnull StationLullabyPlayer player);

    @ObjectiveCName("onStarted:")
    public void onStarted(@Nonnull StationLullabyPlayer player);

    @ObjectiveCName("onStopped:")
    public void onStopped(@Nonnull StationLullabyPlayer player);

    @ObjectiveCName("onVolumeChanged:withValue:")
    public void onVolumeChanged(@Nonnull StationLullabyPlayer player, double volume);

    @ObjectiveCName("onPositionChanged:withPosition:")
    public void onPositionChanged(@Nonnull StationLullabyPlayer player, long position);

    @ObjectiveCName("onError:withException:")
    public void onError(@Nonnull StationLullabyPlayer player, @Nonnull Exception exception);

    @ObjectiveCName("onFinished:")
    public void onFinished(@Nonnull StationLullabyPlayer player);

}
