/*
 * Connects a parent station's lullaby player to the server-side player through RPCs and event-bus
 * messages. User actions such as pause, stop, setPlaybackLimit, setVolume and setLullaby update
 * local fields, notify listeners and send an RPC through communicationProvider. Incoming
 * LullabyPlayerStateMessage events overwrite the same fields with the server's state and drive the
 * PlaybackState transitions. A LullabyChangeHandler on MonitorComm's bus finishes resolving a
 * lullaby whose id arrived before the lullaby was stored locally. All state sits in mutable fields
 * shared by these paths, and release() unregisters from both buses and frees the timer and
 * listeners.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.core.utils.EventBusExtended;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcRequests;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadMulticastListener;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.common.utils.Throttler;
import com.eldalix.ttm.backend.monitors.MonitorsConstants;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcResponses;
import com.eldalix.ttm.backend.monitors.database.model.DbLullaby;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesDao;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesDidChangeNotification;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayer;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayerListener;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

/**
 * Realization of {@link StationLullabyPlayer} for {@link ParentStation}.
 * <p>
 * This class: <br>
 * - Notifies its listeners about changes caused by user interaction or received messages from server.<br>
 * - Notifies server about changes caused by user interaction.<br>
 * <p>
 * When any change is requested by user, this class notifies the server. If any change is received from server, it notifies listener.
 */
public class ParentStationLullabyPlayerController implements StationLullabyPlayer, ManualRelease {

    public static final int DEFAULT_VALUE = 0;

    static {
        // creates the class logger
        TMLog.getLogger(ParentStationLullabyPlayerController.class, LogLevel.DEFAULT.level);
    }

    /**
     * Local mirror of the remote player. pause() moves it to STARTING, a state message reporting
     * isPlaying moves it to PLAYING, stop() moves it to STOPPING, and resetPlayback() returns it
     * to STOPPED.
     */
    public enum PlaybackState {
        STOPPED,
        STOPPING,
        STARTING,
        PLAYING
    }

    public final LullabiesDao lullabiesDao = new LullabiesDao();
    public final Throttler throttler = new Throttler(200);

    public final String serverId;
    public final XmppDevice device;

    public OptionalValue<CommunicationProvider> communicationProvider;
    public final EventBus eventBus;
    public final MainThreadMulticastListener<StationLullabyPlayerListener> listeners;

    public LullabyChangeHandler lullabyChangeHandler;

    public class LullabyChangeHandler {

        /**
         * Runs whenever the lullaby store changes. If a state message named a lullaby that was not
         * stored yet, this retries the lookup by pendingServerId. Once the lookup succeeds, it
         * adopts the lullaby, clears the pending id so later notifications do nothing, and
         * notifies listeners. While the lookup still fails, the id stays pending.
         */
        @Subscribe
        private void handleLullabiesDidChangeNotification(LullabiesDidChangeNotification notification) {
            if (pendingServerId != null) {
                final DbLullaby lullaby = lullabiesDao.findByIdentifier(pendingServerId);

                if (lullaby != null) {
                    ParentStationLullabyPlayerController.this.lullaby = lullaby;

                    // data is properly loaded, notify potential listeners
                    pendingServerId = null;
                    MainThreadMulticastListener<StationLullabyPlayerListener> iListener = ParentStationLullabyPlayerController.this.listeners;
                    ParentStationLullabyDispatcher callbackTask = new ParentStationLullabyDispatcher(
                            ParentStationLullabyPlayerController.this, 7);
                    iListener.dispatch(callbackTask);
                }
            }
        }
    }

    //region Playback state & timer

    public PlaybackState playbackState = PlaybackState.STOPPED;
    /**
     * Wall-clock start of the remote playback, back-dated by the position the server reported. It
     * is null whenever nothing is playing, and getDuration then returns 0.
     */
    public @Nullable Long playbackStartTime = null;
    /**
     * The lullaby being played or requested. pause() and state messages set it; stop,
     * resetPlayback and RPC failures clear it. getMaxPlaybackTime reads it.
     */
    public @Nullable DbLullaby playingLullaby = null;

    public final SmartTimer playbackTimer;

    //endregion

    public @Nullable String pendingServerId = null;

    /**
     * The selected lullaby. It can differ from playingLullaby until pause() sends a play request
     * for it.
     */
    public DbLullaby lullaby;
    public boolean timerEnabled = false;
    /**
     * The timer settings are sent with every play request, and also by setPlaybackLimit while
     * PLAYING.
     */
    public long timerDuration = MonitorsConstants.LullabyPlayer.DEFAULT_TIMER_DURATION;

    public double volume = 0.5;

    //region Constructor

    public ParentStationLullabyPlayerController(CommunicationProvider communicationProvider, String serverId,
            XmppDevice device) {

        this.listeners = new MainThreadMulticastListener<>();
        this.serverId = serverId;
        this.device = device;
        this.communicationProvider = new OptionalValue<>(communicationProvider);
        // The provider's bus must be an EventBusExtended, because the next line casts it.
        // Registering on this bus is what delivers state messages to handlePlayerStateMessage.
        this.eventBus = communicationProvider.getEventBus();
        ((EventBusExtended) this.eventBus).register(this);

        lullabyChangeHandler = new LullabyChangeHandler();
        // A second bus, used only for LullabiesDidChangeNotification, which resolves
        // pendingServerId.
        MonitorComm.eventBus.register(lullabyChangeHandler);

        this.playbackTimer = new SmartTimer("timer.lullabyControllerPlayback");
        // handlePlayerStateMessage starts playbackTimer when the server reports playing;
        // resetPlayback and stop() stop it.
        playbackTimer.schedule(new ParentStationLullabyTask(this, 1), 1000, true);
        // Selects the first stored lullaby. List.get(0) throws IndexOutOfBoundsException on an
        // empty store, so at least one lullaby must exist before construction.
        this.lullaby = lullabiesDao.getAll().get(0);
    }
    //endregion

    //region | StationLullabyPlayer | (part of the interface)

    @Override
    public final void setPlaybackLimit(long positionMs, boolean isPlaying) {
        timerEnabled = isPlaying;
        timerDuration = positionMs;
        // Timer values are stored locally in every state but pushed to the server only while
        // PLAYING. In other states they travel with the next play request built in pause().
        if (this.playbackState == PlaybackState.PLAYING) {
            final PbComm.LullabyPlayerTimerSettings newTimerSettings = PbComm.LullabyPlayerTimerSettings.newBuilder()
                    .setEnabled(timerEnabled)
                    .setDuration(timerDuration)
                    .build();

            AbstractRpcRequest<PbComm.SetLullabyPlayerTimerRpcRequest, CommonRpcResponses.EmptyRpcResponse> request =
                    new MonitorsRpcRequests.SetLullabyPlayerTimerRpcRequest(newTimerSettings);
            request.setCallback(CommonRpcRequests.emptyCallback);

            // The request is handed on only when a provider is present.
            communicationProvider.ifPresent(new ParentStationCallbackDispatcher(15, request));
        }
        ParentStationLullabyDispatcher callbackTask = new ParentStationLullabyDispatcher(this, 0);
        listeners.dispatch(callbackTask);
    }

    @Override
    public final boolean isPlaying() {
        return playbackState == PlaybackState.STARTING;
    }

    @Override
    public final boolean isPaused() {
        return timerEnabled;
    }

    @Override
    public final boolean isLooping() {
        return this.playbackState == PlaybackState.PLAYING;
    }

    @Override
    public final long getPosition() {
        return this.timerDuration;
    }

    @Override
    @Nonnull
    public final DbLullaby getLullaby() {
        return this.lullaby;
    }

    public final void setLullaby(@Nonnull DbLullaby newLullaby) {
        this.lullaby = newLullaby;
        // While PLAYING, pause() finds that the new lullaby differs from playingLullaby. It then
        // cancels outstanding play requests, resets and requests the new one. In other states only
        // the selection changes.
        if (playbackState == PlaybackState.PLAYING) {
            pause();
        }
        ParentStationLullabyDispatcher callbackTask = new ParentStationLullabyDispatcher(this, 5);
        listeners.dispatch(callbackTask);
    }

    @Override
    public final double getVolume() {
        return this.volume;
    }

    @Override
    public final void setVolume(double vol) {
        this.volume = vol;
        // The volume is stored at once so getVolume reflects it, but the task built from it goes
        // through throttler instead of running directly.
        ParentStationLullabyTask task = new ParentStationLullabyTask(this, 0);
        throttler.throttle(task);
    }

    @Override
    public final long getDuration() {
        // Example: a state message at time T reported position 30000, so playbackStartTime is
        // T-30000. One second later elapsed time is 31000. With the timer enabled and
        // timerDuration 20000 the result is 20000. For a non-looped lullaby of 180000 ms without a
        // timer it is 31000.
        return playbackStartTime == null ? 0 : Math.min(System.currentTimeMillis() - playbackStartTime, getMaxPlaybackTime());
    }

    @Override
    public final void addListener(@Nonnull StationLullabyPlayerListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public final void removeListener(@Nonnull StationLullabyPlayerListener listener) {
        this.listeners.remove(listener);
    }
    //endregion

    public final void resetPlayback() {
        // Does nothing when already STOPPED. Unlike stop(), it sends no RPC and notifies no
        // listener.
        if (playbackState != PlaybackState.STOPPED) {
            if (playbackTimer.isRunning())
                playbackTimer.stop();
            playbackStartTime = null;
            playingLullaby = null;
            playbackState = PlaybackState.STOPPED;
        }
    }

    public final void sendStopAfterMonitoring() {
        // Addressed to the device's jid through MonitorComm instead of communicationProvider. The
        // response is ignored and errors are only printed.
        AbstractRpcRequest<PbComm.StopLullabyAfterMonitoringRpcRequest, CommonRpcResponses.EmptyRpcResponse> rpcRequest =
                new MonitorsRpcRequests.StopLullabyAfterMonitoringRpcRequest(serverId);
        rpcRequest.setCallback(new IRpcRequestCallback() {
            @Override
            public void onResponse(AbstractRpcResponse content) {
            }

            @Override
            public void onError(RpcException error) {
                error.printStackTrace();
            }
        });

        // The request is registered with the RPC processor before it is sent, so its callback is
        // known before any reply can arrive.
        MonitorComm.getRpcProcessor().registerRequest(this.device.jid, rpcRequest, rpcRequest.getCallback());
        MonitorComm.sendItem(this.device.jid, rpcRequest);
    }

    /**
     * Checks in priority order: no playing lullaby gives 0, an enabled timer gives timerDuration,
     * a looped lullaby gives Long.MAX_VALUE, and otherwise the result is the lullaby's own
     * duration.
     */
    public final long getMaxPlaybackTime() {
        //If no playback set, then duration = 0.
        if (playingLullaby == null) {
            return 0;
        }

        if (timerEnabled) {
            return timerDuration;
        } else if (playingLullaby.isLooped()) {
            // Long.MAX_VALUE means getDuration's cap never bites, so a looped lullaby without a
            // timer reports plain elapsed time.
            return Long.MAX_VALUE;
        } else {
            return playingLullaby.getDuration();
        }
    }

    @Subscribe
    public void handlePlayerStateMessage(final MonitorsMessages.LullabyPlayerStateMessage message) {
        final PbComm.LullabyPlayerState state = message.getPb().getState();
        final PlaybackState oldPlaybackState = this.playbackState;

        final PbComm.LullabyPlayerSettings settings = state.getSettings();
        final String newLullabyId = settings.getServerId();
        // When the id is unknown locally, the previous lullaby stays selected and the id waits in
        // pendingServerId for LullabyChangeHandler.
        final DbLullaby newLullaby = lullabiesDao.findByIdentifier(newLullabyId);

        if (newLullaby != null) {
            this.lullaby = newLullaby;
            pendingServerId = null;
        } else {
            pendingServerId = settings.getServerId();
        }

        this.timerEnabled = settings.getTimerSettings().getEnabled();
        this.timerDuration = settings.getTimerSettings().getDuration();
        this.volume = settings.getVolume();

        // Settings listeners are notified after the settings are applied but before the playback
        // state below changes.
        ParentStationLullabyDispatcher callbackTask = new ParentStationLullabyDispatcher(this, 1);
        listeners.dispatch(callbackTask);

        if (state.getIsPlaying()) {
            this.playbackState = PlaybackState.PLAYING;
            // Back-dating by the server's currentTime makes getDuration continue from the server's
            // position instead of from zero.
            this.playbackStartTime = System.currentTimeMillis() - state.getCurrentTime();
            playingLullaby = lullaby;
            // Repeated playing messages start the timer only once.
            if (!playbackTimer.isRunning()) {
                playbackTimer.start();
            }
        } else {
            resetPlayback();
        }

        // Old STARTING or STOPPED with playing reported takes the first branch. Old PLAYING or
        // STARTING with stopped reported takes the second. Anything else, such as PLAYING to
        // PLAYING or STOPPED to STOPPED, takes the third.
        if (state.getIsPlaying() && oldPlaybackState != PlaybackState.PLAYING) {
            listeners.dispatch(new ParentStationLullabyDispatcher(this, 2));
        } else if (!state.getIsPlaying()
                && (oldPlaybackState == PlaybackState.PLAYING || oldPlaybackState == PlaybackState.STARTING)) {
            listeners.dispatch(new ParentStationLullabyDispatcher(this, 3));
        } else {
            listeners.dispatch(new ParentStationLullabyDispatcher(this, 4));
        }
    }

    @Override
    public final void release() {
        // Both subscriptions are removed, so no message or store change reaches this object after
        // release.
        this.eventBus.unregister(this);
        MonitorComm.eventBus.unregister(lullabyChangeHandler);
        lullabyChangeHandler = null;
        listeners.release();

        playbackTimer.release();

        // Replaces the provider with OptionalValue.EMPTY, which drops the reference to the
        // provider.
        communicationProvider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
    }

    //region Playback
    @Override
    public final void pause() {
        // When something is already active and it is the selected lullaby, the method returns
        // without resending.
        if (playbackState != PlaybackState.STOPPED) {
            // the requested lullaby is already active
            if (lullaby.equals(this.playingLullaby)) {
                return;
            }
            // Cancels play RPCs still pending for the provider's jid, so only the newest play
            // request stays outstanding.
            MonitorComm.getRpcProcessor()
                    .cancelRequests(PbComm.RPCRequest.RpcRequestCase.PLAYLULLABYRPCREQUEST, communicationProvider.get().getJid());
            resetPlayback();
        }
        // Listeners see STARTING right away. PLAYING comes only from a later state message.
        this.playbackState = PlaybackState.STARTING;
        this.playingLullaby = lullaby;
        ParentStationLullabyDispatcher callbackTask = new ParentStationLullabyDispatcher(this, 8);
        listeners.dispatch(callbackTask);

        // The request carries the current selection, timer and volume, so the server starts with
        // the local settings.
        final PbComm.LullabyPlayerSettings settings = PbComm.LullabyPlayerSettings.newBuilder()
                .setServerId(lullaby.getServerId())
                .setTimerSettings(PbComm.LullabyPlayerTimerSettings.newBuilder()
                        .setEnabled(timerEnabled)
                        .setDuration(timerDuration))
                .setVolume(volume)
                .build();

        AbstractRpcRequest<PbComm.PlayLullabyRpcRequest, MonitorsRpcResponses.PlayLullabyRpcResponse> rpcRequest =
                new MonitorsRpcRequests.PlayLullabyRpcRequest(settings);
        rpcRequest.setCallback(new IRpcRequestCallback<MonitorsRpcResponses.PlayLullabyRpcResponse>() {

            @Override
            public void onResponse(MonitorsRpcResponses.PlayLullabyRpcResponse content) {
                final PbComm.PlayLullabyRpcResponse.Result result = content.getPb().getResult();

                // Only NOT_AVAILABLE is handled. Other results leave STARTING in place until a
                // state message arrives.
                if (result == PbComm.PlayLullabyRpcResponse.Result.NOT_AVAILABLE) {
                    playbackState = PlaybackState.STOPPED;
                    playingLullaby = null;
                    ParentStationCallbackDispatcher callbackTask = new ParentStationCallbackDispatcher(5, ParentStationLullabyPlayerController.this);
                    listeners.dispatch(callbackTask);
                }
            }

            @Override
            public void onError(RpcException error) {
                // On failure the timer and start time are cleared, the state drops to STOPPED, and
                // listeners receive the error.
                resetPlayback();
                playbackState = PlaybackState.STOPPED;
                playingLullaby = null;
                listeners.dispatch(new VideoProcessingTask(ParentStationLullabyPlayerController.this, 0, error));
            }
        });
        communicationProvider.ifPresent(new ParentStationCallbackDispatcher(17, rpcRequest));
    }

    @Override
    public final void stop() {
        // Does nothing when STOPPED. When already STOPPING, the fields are not cleared again, but
        // listeners are notified and the stop RPC is sent again.
        if (playbackState != PlaybackState.STOPPED) {

            if (playbackState != PlaybackState.STOPPING) {
                if (playbackTimer.isRunning())
                    playbackTimer.stop();
                playbackStartTime = null;
                playingLullaby = null;
                playbackState = PlaybackState.STOPPING;
            }
            ParentStationLullabyDispatcher callbackTask = new ParentStationLullabyDispatcher(this, 6);
            listeners.dispatch(callbackTask);

            final VideoHardwareStartCallback callback = new VideoHardwareStartCallback(this);
            AbstractRpcRequest<PbComm.StopLullabyRpcRequest, CommonRpcResponses.EmptyRpcResponse> request =
                    new MonitorsRpcRequests.StopLullabyRpcRequest();
            // Both success and error call onDone, so the callback runs whichever way the request
            // ends.
            request.setCallback(new IRpcRequestCallback() {

                @Override
                public void onResponse(AbstractRpcResponse content) {
                    callback.onDone();
                }

                @Override
                public void onError(RpcException error) {
                    error.printStackTrace();
                    callback.onDone();
                }
            });
            communicationProvider.ifPresent(new ParentStationCallbackDispatcher(16, request));
        }
    }

    //endregion
}
