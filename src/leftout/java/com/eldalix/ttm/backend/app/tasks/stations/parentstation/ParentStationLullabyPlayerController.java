/*
 * Mirrors and drives a lullaby player running on a remote station. Commands go out as RPCs through
 * the optional communication provider: pause() sends a play request for the selected lullaby,
 * stop() sends a stop request, and setLimited() sends a timer update while playing. State comes
 * back as LullabyPlayerStateMessage events on the session and MonitorComm event buses, which set
 * the playback state, timer, volume and selection. A lullaby id not yet known locally waits in
 * pendingLullabyId until a lullaby list change resolves it. Listeners hear of changes through
 * LullabyPlayerTask posts to the main thread, the notifier and direct dispatch.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.app.tasks.lullabies.LullabiesDao;
import com.eldalix.ttm.backend.app.tasks.lullabies.LullabiesDidChangeNotification;
import com.eldalix.ttm.backend.app.tasks.lullabies.player.StationLullabyPlayer;
import com.eldalix.ttm.backend.app.tasks.lullabies.player.StationLullabyPlayerListener;
import com.eldalix.ttm.backend.app.tasks.stations.AbstractConnectedSession;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.app.utils.Throttler;
import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.comm.messages.RpcRequests;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.system.PlatformThreading;
import com.eldalix.ttm.backend.core.system.SmartTimer;
import com.eldalix.ttm.backend.core.utils.OptionalValue;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.model.DbLullaby;

import events.RpcFailureTask;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import callbacks.LullabyStopCallback;

import actions.LullabyListenerCall;
import actions.LullabyPlayerTask;
import actions.LullabyUnavailableTask;
import actions.RpcRequestSender;

import pb.PbComm;

import notifiers.LullabyPlayerNotifier;

public class ParentStationLullabyPlayerController implements StationLullabyPlayer, ManualRelease
{
    static
    {
        TMLog.getLogger(ParentStationLullabyPlayerController.class, LogLevel.info.level);
    }

    public enum PlaybackState
    {
        STOPPED,
        STOPPING,
        STARTING,
        PLAYING
    }

    public static final int DEFAULT_PLAYER_ID = 0;

    public final LullabiesDao lullabiesDao = new LullabiesDao();
    public final Throttler throttler = new Throttler(200);

    public String remoteJid;
    public XmppDevice xmppDevice;

    /**
     * Local view of the station's player: PLAYING is set only by a station state message, STARTING
     * only by pause(), STOPPING only by stop(), and STOPPED by resetState() or by a failed or
     * unavailable play request.
     */
    public PlaybackState playbackState = PlaybackState.STOPPED;
    /**
     * Wall-clock time in milliseconds at which playback would have started, given the station's
     * reported position; null when not playing.
     */
    @Nullable public Long playbackStartTime = null;
    /**
     * The lullaby the station is asked to play or is playing; it can differ from selectedLullaby,
     * and getLimitMillis() returns 0 while it is null.
     */
    @Nullable public DbLullaby currentLullaby = null;

    // Server id of a lullaby reported by the station but not yet known locally
    @Nullable public String pendingLullabyId = null;

    public boolean timerEnabled = false;
    /**
     * Timer length in milliseconds, since getElapsedMillis() compares it with wall-clock
     * differences; the default works out to 10 * 60 * 1000 = 600000, ten minutes.
     */
    public long timerDuration = 10 * 60 * 1000;
    public double volume = 0.5;

    /**
     * The lullaby last chosen by the user or reported by the station; pause() plays this one and
     * getLullaby() returns it.
     */
    public DbLullaby selectedLullaby;

    /**
     * Wrapped so that release() can swap in the empty value, after which every ifPresent send does
     * nothing.
     */
    public OptionalValue<CommunicationProvider> communicationProvider;
    public final EventBus eventBus;

    public MulticastListener<StationLullabyPlayerListener> listeners = new MulticastListener<StationLullabyPlayerListener>(true);

    public final SmartTimer playbackTimer;

    public ParentStationLullabyPlayerController(final CommunicationProvider communicationProvider, String remoteJid, XmppDevice xmppDevice)
    {
        this.remoteJid = remoteJid;
        this.xmppDevice = xmppDevice;

        this.communicationProvider = new OptionalValue<>(communicationProvider);
        // The provider must be an AbstractConnectedSession, since its event bus is read through a
        // cast; any other type throws ClassCastException.
        this.eventBus = ((AbstractConnectedSession) communicationProvider).eventBus;

        // Registers the @Subscribe handlers on both the session bus and the global MonitorComm
        // bus; release() unregisters from both.
        eventBus.register(this);
        MonitorComm.eventBus.register(this);

        playbackTimer = new SmartTimer("timer.lullabyControllerPlayback");
        playbackTimer.schedule(new LullabyPlayerTask(this, 6), 1000, true, false);

        // The first lullaby from the DAO becomes the initial selection, so pause() and
        // getLullaby() have a value before any station message arrives.
        selectedLullaby = lullabiesDao.getAll().get(0);
    }

    /**
     * Retries the lookup of an id the station reported before it existed locally. When the lullaby
     * list changes and the id now resolves, it becomes the selection, the pending id is cleared
     * and listeners are notified; otherwise the id stays pending for the next change.
     */
    @Subscribe
    private void handleLullabiesDidChangeNotification(LullabiesDidChangeNotification notification)
    {
        if(pendingLullabyId != null)
        {
            final DbLullaby lullaby = lullabiesDao.findByIdentifier(pendingLullabyId);
            if(lullaby != null)
            {
                selectedLullaby = lullaby;
                pendingLullabyId = null;

                LullabyPlayerNotifier.notifyListeners(this, 1, listeners);
            }
        }
    }

    /**
     * True only in the STARTING state, between pause() and the station's first playing report;
     * isLoaded() is the check for PLAYING.
     */
    @Override public boolean isPlaying(){
        return playbackState == PlaybackState.STARTING;
    }

    @Override public long getPosition()
    {
        return getElapsedMillis();
    }

    /**
     * Elapsed play time capped at getLimitMillis(). Example: started at 70000, now 100000, timer
     * on at 600000 gives min(30000, 600000) = 30000. Returns 0 when there is no start time.
     */
    public final long getElapsedMillis()
    {
        if(playbackStartTime == null){return 0;}
        else
        {
            return Math.min(System.currentTimeMillis() - playbackStartTime, getLimitMillis());
        }
    }

    /**
     * Packs timerEnabled and timerDuration into a timer-settings message, used by both the play
     * request and the timer update. Each setter is preceded by m() on the builder, the same
     * pairing pause() uses; keep it when adding fields.
     */
    public final PbComm.LullabyPlayerTimerSettings buildTimerSettings()
    {
        final PbComm.LullabyPlayerTimerSettings.Builder timerSettings = PbComm.LullabyPlayerTimerSettings.newBuilder();
        timerSettings.m();
        PbComm.LullabyPlayerTimerSettings.setEnabled(timerSettings.d, timerEnabled);
        timerSettings.m();
        PbComm.LullabyPlayerTimerSettings.setDuration(timerSettings.d, timerDuration);
        return timerSettings.g();
    }

    /**
     * Returns the timer length, not the lullaby's own duration.
     */
    @Override public long getDuration2()
    {
        return timerDuration;
    }

    /**
     * The order of checks matters: no current lullaby gives 0, an enabled timer wins over the
     * lullaby length, a local lullaby is unbounded (Long.MAX_VALUE), and only otherwise does the
     * lullaby's own duration cap playback.
     */
    public final long getLimitMillis()
    {
        if(currentLullaby == null)
        {
            return 0;
        }
        else if(timerEnabled)
        {
            return timerDuration;
        }
        else if(currentLullaby.isLocal())
        {
            return Long.MAX_VALUE;
        }
        else
        {
            return currentLullaby.getDuration();
        }
    }

    /**
     * Reports whether the timer is enabled.
     */
    @Override public boolean isPaused()
    {
        return timerEnabled;
    }

    @Override public double getVolume()
    {
        return volume;
    }

    @Override public void addListener(@Nonnull StationLullabyPlayerListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Starts playback of selectedLullaby on the station. If playback is already active and uses
     * the same lullaby, nothing is sent. A different lullaby first cancels outstanding play
     * requests for this connection's jid and resets local state. The state becomes STARTING at
     * once, and only a later station state message moves it to PLAYING.
     */
    @Override public void pause()
    {
        if(playbackState != PlaybackState.STOPPED)
        {
            if(selectedLullaby.equals(currentLullaby))
            {
                return;
            }
            else
            {
                MonitorComm.getRpcProcessor().cancelRequests(PbComm.RPCRequest.RpcRequestCase.PLAYLULLABYRPCREQUEST, communicationProvider.get().getJid());
                resetState();
            }
        }
        playbackState = PlaybackState.STARTING;
        this.currentLullaby = selectedLullaby;

        // Queued for the main thread before the request is sent; the state is already STARTING
        // when it is queued.
        PlatformThreading.runOnMainThread(new LullabyPlayerTask(this, 0));

        // The play request carries the lullaby's server id plus the current timer settings and
        // volume, so values set through setLimited() and setVolume() while stopped take effect
        // here.
        final PbComm.LullabyPlayerSettings.Builder lullabyParamsBuilder = PbComm.LullabyPlayerSettings.newBuilder();
        lullabyParamsBuilder.setServerId(selectedLullaby.getServerId());
        final PbComm.LullabyPlayerTimerSettings timerSettings = buildTimerSettings();
        lullabyParamsBuilder.m();
        PbComm.LullabyPlayerSettings.setTimerSettings(lullabyParamsBuilder.d, timerSettings);
        lullabyParamsBuilder.m();
        PbComm.LullabyPlayerSettings.setVolume(lullabyParamsBuilder.d, volume);
        final PbComm.LullabyPlayerSettings lullabyParams = lullabyParamsBuilder.g();
        final RpcRequests.PlayLullabyRpcRequest request = new RpcRequests.PlayLullabyRpcRequest(lullabyParams);

        request.setCallback(new IRpcRequestCallback() {
            @Override
            public void onSuccess(final AbstractRpcResponse response) {
                final RpcResponses.PlayLullabyRpcResponse lullabyResponse = (RpcResponses.PlayLullabyRpcResponse) response;
                // Only NOT_AVAILABLE is handled here; other results leave STARTING in place until
                // the station's state message arrives.
                if(lullabyResponse.getPb().getResult() == PbComm.PlayLullabyRpcResponse.Result.NOT_AVAILABLE)
                {
                    playbackState = PlaybackState.STOPPED;
                    currentLullaby = null;
                    PlatformThreading.runOnMainThread(new LullabyUnavailableTask(this));
                }
            }

            @Override
            public void onFailure(final RpcException error) {
                // A failed request rolls back to STOPPED without touching the timer or start time,
                // which pause() never set.
                playbackState = PlaybackState.STOPPED;
                currentLullaby = null;
                PlatformThreading.runOnMainThread(new RpcFailureTask(this, error));
            }
        });

        // Sent only while a provider is present; after release() nothing goes out, but the local
        // state has still changed to STARTING.
        communicationProvider.ifPresent(new RpcRequestSender(request));
    }

    /**
     * Always stores the timer values, but pushes them to the station only while PLAYING; in other
     * states they go with the next play request. The reply to the update is ignored through the
     * shared empty callback, and listeners are notified in every case.
     */
    @Override public void setLimited(boolean enabled, long duration)
    {
        timerEnabled = enabled;
        timerDuration = duration;

        if(playbackState == PlaybackState.PLAYING)
        {
            final PbComm.LullabyPlayerTimerSettings timerSettings = buildTimerSettings();
            final RpcRequests.SetLullabyPlayerTimerRpcRequest request = new RpcRequests.SetLullabyPlayerTimerRpcRequest(timerSettings);
            request.setCallback(RpcRequests.EMPTY_CALLBACK);
            communicationProvider.ifPresent(new RpcRequestSender(request));

        }
        LullabyPlayerNotifier.notifyListeners(this, 2, listeners);
    }

    /**
     * Stores the volume and hands the follow-up LullabyPlayerTask to the throttler instead of
     * running it at once; the value is also sent with the next play request.
     */
    @Override public void setVolume(double volume)
    {
        this.volume = volume;
        throttler.throttle(new LullabyPlayerTask(this, 5));
    }

    @Override public boolean isLoaded() {
        return playbackState == PlaybackState.PLAYING;
    }

    @Override public void removeListener(@Nonnull final StationLullabyPlayerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Detaches from both event buses, releases the listeners and the timer, and empties the
     * provider so that later commands send nothing.
     */
    @Override public void release()
    {
        eventBus.unregister(this);
        MonitorComm.eventBus.unregister(this);
        listeners.release();
        playbackTimer.release();
        communicationProvider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
    }

    /**
     * From STARTING or PLAYING, stops the timer, clears the start time and current lullaby, and
     * moves to STOPPING. When already STOPPING it skips that step but still notifies listeners and
     * resends the stop request, so each repeated call sends one. STOPPED returns at once.
     */
    @Override public void stop() {

        if(playbackState == PlaybackState.STOPPED){return;}
        if(playbackState != PlaybackState.STOPPING)
        {
            if(playbackTimer.isRunning())
            {
                playbackTimer.stop();
            }
            playbackStartTime = null;
            currentLullaby = null;
            playbackState = PlaybackState.STOPPING;
        }

        listeners.dispatch(new LullabyListenerCall(this, 0));

        // The stop callback runs on success and on failure alike, so the stop completes locally
        // even when the station cannot be reached; a success reply must be an EmptyRpcResponse.
        final SimpleCallback callback = new LullabyStopCallback(this);
        final RpcRequests.StopLullabyRpcRequest request = new RpcRequests.StopLullabyRpcRequest();
        request.setCallback(new IRpcRequestCallback() {
            @Override
            public void onSuccess(final AbstractRpcResponse response) {
                final RpcResponses.EmptyRpcResponse resp = (RpcResponses.EmptyRpcResponse) response;
                callback.call();
            }

            @Override
            public void onFailure(final RpcException error) {
                error.printStackTrace();
                callback.call();
            }
        });

        communicationProvider.ifPresent(new RpcRequestSender(request));
    }

    /**
     * Returns the selection, which may differ from the lullaby currently playing.
     */
    @Nonnull @Override public DbLullaby getLullaby()
    {
        return selectedLullaby;
    }

    /**
     * Drops to STOPPED locally without contacting the station or notifying listeners. It is used
     * when a new play request replaces the old one and when the station reports that it is not
     * playing. Does nothing if already STOPPED.
     */
    public final void resetState()
    {
        if(this.playbackState == PlaybackState.STOPPED){return;}

        if(playbackTimer.isRunning())
        {
            playbackTimer.stop();
        }
        playbackStartTime = null;
        currentLullaby = null;
        playbackState = PlaybackState.STOPPED;
    }

    /**
     * Applies a state report from the station. The old state is captured first so that the
     * transition can be classified after the fields change.
     */
    @Subscribe
    public void handlePlayerStateMessage(final Messages.LullabyPlayerStateMessage message)
    {
        final PbComm.LullabyPlayerState lullabyState = message.getPb().getState();

        final PlaybackState oldPlaybackState = this.playbackState;
        final PbComm.LullabyPlayerSettings settings = lullabyState.getSettings();

        // An id unknown locally leaves the previous selection in place and parks the id in
        // pendingLullabyId until a lullaby list change resolves it.
        final DbLullaby lullaby = lullabiesDao.findByIdentifier(settings.getServerId());

        if(lullaby != null)
        {
            this.selectedLullaby = lullaby;
            this.pendingLullabyId = null;
        }
        else
        {

            this.pendingLullabyId = settings.getServerId();
        }

        this.timerEnabled = settings.getTimerSettings().getEnabled();
        this.timerDuration = settings.getTimerSettings().getDuration();
        this.volume = settings.getVolume();

        PlatformThreading.runOnMainThread(new LullabyPlayerTask(this, 1));

        if(lullabyState.getIsPlaying())
        {
            this.playbackState = PlaybackState.PLAYING;
            // Back-dates the start so that elapsed time matches the station's position. Example:
            // now 100000 and a reported position of 30000 give a start of 70000, and
            // getElapsedMillis() returns 30000 at once.
            this.playbackStartTime = System.currentTimeMillis() - lullabyState.getCurrentTime();

            // Uses the selection, which is still the previous one if the reported id was unknown.
            this.currentLullaby = this.selectedLullaby;

            if(!playbackTimer.isRunning())
            {
                playbackTimer.start();
            }
        }
        else
        {
            // When the station is not playing, resetState() clears local playback, doing nothing
            // if already STOPPED.
            resetState();
        }

        // There are three outcomes. A playing report from any non-PLAYING state posts code 2, and
        // a not-playing report after PLAYING or STARTING posts code 3. Everything else, such as
        // PLAYING to PLAYING, STOPPED to STOPPED or STOPPING to stopped, posts code 4.
        if(lullabyState.getIsPlaying() && oldPlaybackState != PlaybackState.PLAYING)
        {
            PlatformThreading.runOnMainThread(new LullabyPlayerTask(this, 2));
        }
        else if (!lullabyState.getIsPlaying() && (oldPlaybackState == PlaybackState.PLAYING || oldPlaybackState == PlaybackState.STARTING))
        {
            PlatformThreading.runOnMainThread(new LullabyPlayerTask(this, 3));

        }
        else
        {
            PlatformThreading.runOnMainThread(new LullabyPlayerTask(this, 4));
        }
    }
}
