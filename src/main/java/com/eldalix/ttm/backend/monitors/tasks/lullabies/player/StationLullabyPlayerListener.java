package com.eldalix.ttm.backend.monitors.tasks.lullabies.player;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationLullabyPlayer;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationLullabyPlayerController;

import javax.annotation.Nonnull;

/**
 * Events from a StationLullabyPlayer. The last two methods report station readiness rather than
 * playback, and hand over the controller or player to use.
 */
public interface StationLullabyPlayerListener {
    /**
     * Выполняется при старте воспроизведения.
     */
    @ObjectiveCName("playbackStarted:")
    void onPlaybackStarted(@Nonnull StationLullabyPlayer player);

    /**
     * Called when the player's state (volume, timer) changes.
     */
    @ObjectiveCName("playerStateChanged:")
    void onPlayerStateChanged(@Nonnull StationLullabyPlayer player);

    /**
     * Выполняется при постановке трека на паузу.
     */
    @ObjectiveCName("playbackPaused:")
    void onPlaybackPaused(@Nonnull StationLullabyPlayer player);

    /**
     * Выполняется при завершении воспроизведения.
     */
    @ObjectiveCName("playbackCompleted:")
    void onPlaybackCompleted(@Nonnull StationLullabyPlayer player);

    /**
     * Выполняется при полной остановке воспроизведения.
     */
    @ObjectiveCName("playbackStopped:")
    void onPlaybackStopped(@Nonnull StationLullabyPlayer player);

    /**
     * Выполняется при неудачной попытке включить воспроизведение.
     */
    @ObjectiveCName("playbackFailed:error:")
    void onPlaybackFailed(@Nonnull StationLullabyPlayer player, @Nonnull Exception error);

    /**
     * Выполняется при смене позиции плейбэка.
     */
    @ObjectiveCName("positionChanged:position:")
    void onPositionChanged(@Nonnull StationLullabyPlayer play, long time);

    /**
     * Выполняется после запуска родительской станции.
     */
    @ObjectiveCName("parentStationReady:")
    void onParentStationReady(@Nonnull ParentStationLullabyPlayerController controller);

    /**
     * Выполняется после запуска детской станции.
     */
    @ObjectiveCName("babyStationReady:")
    void onBabyStationReady(@Nonnull BabyStationLullabyPlayer player);

}
