package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.common.audio.OggPlayer;
import com.eldalix.ttm.backend.common.audio.StopMethod;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesDao;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.Lullaby;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.LullabyPlayer;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.LullabyPlayerListener;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayer;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayerListener;
import com.eldalix.ttm.backend.common.utils.Throttler;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.RpcRequests;
import com.eldalix.ttm.backend.common.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.http.DownloadTask;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbLullaby;
import com.eldalix.ttm.backend.monitors.database.model.DbLullaby;
import com.yahoo.squidb.data.SquidDatabase;
import com.yahoo.squidb.sql.Query;

import j0.ErrorTask;

import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import l.LogInWithOtpCallback;

import n.PlaybackProgressTask;

import p.LullabyEventTask;
import p.StopCallback;
import p.TimerSettingsChangedCallback;
import p.VolumeChangedCallback;
import p.PlayerUpdateTask;

import pb.PbComm;

import y.AwakeSleepingHandler;
import y.PlayerStopCallback;

/**
 * Lullaby player implementation for BabyStation.
 * This class acts as reverse proxy for logic which runs on ParentStation.
 */
public class BabyStationLullabyPlayer implements StationLullabyPlayer, ManualRelease {

	private final static Logger logger = TMLog.getLogger(BabyStationLullabyPlayer.class, LogLevel.info.level);
	public final static int defaultId = 0;

	public final EventBus eventBus;
	public final LullabyPlayer<DbLullaby> player;
	public OptionalValue<BabyStationCommunicationProvider> communicationProvider;
	public LullabyPlayerSettings settings = new LullabyPlayerSettings();
	public final LullabiesDao lullabiesDao = new LullabiesDao();
	public MulticastListener<StationLullabyPlayerListener> listeners = new MulticastListener<>();
	/**
	 * Volume changes from setVolume pass through this 200 ms throttler before the update task
	 * runs.
	 */
	public final Throttler throttler = new Throttler(200L);
	public String monitoringId;
	/**
	 * Player events are moved to the main thread; finish, error and start also push the new state
	 * to the parent station first.
	 */
	public LullabyPlayerListener playerListener = new LullabyPlayerListener() {

		@Override
		public void onVolumeChanged(float volume) {
		}

		@Override
		public void onProgress(long position) {
			PlatformThreading.runOnMainThread(new PlaybackProgressTask(this, position));
		}

		@Override
		public void onLullabyFinished(Lullaby lullaby) {
			notifyStateChanged();
			PlatformThreading.runOnMainThread(new LullabyEventTask(this, 1));
		}

		@Override
		public void onError(Exception ex) {
			notifyStateChanged();
			PlatformThreading.runOnMainThread(new ErrorTask(this, ex));
		}

		@Override
		public void onStopped() {
			PlatformThreading.runOnMainThread(new LullabyEventTask(this, 0));
		}

		@Override
		public void onLullabyStarted(Lullaby lullaby) {
			notifyStateChanged();
			PlatformThreading.runOnMainThread(new LullabyEventTask(this, 2));
		}
	};

	public BabyStationLullabyPlayer(EventBus eventBus, BabyStationCommunicationProvider communicationProvider) {
		this.eventBus = eventBus;
		eventBus.b(this);
		this.communicationProvider = new OptionalValue<>(communicationProvider);

		// Saved timer and volume settings are applied before the listener is attached, so this
		// setup fires no player callbacks here.
		boolean isTimerEnabled = this.settings.timerEnabled;
		long timerDuration = this.settings.timerDuration;
		double volume = this.settings.lullabyVolume;
		this.player = new LullabyPlayer<>();
		this.player.setTimer(isTimerEnabled, timerDuration);
		OggPlayer oggPlayer = this.player.oggPlayer;
		oggPlayer.volume = volume;
		// Volume is applied immediately only if the Ogg player is already running.
		if (oggPlayer.started) {
			oggPlayer.applyVolume();
		}
		this.player.setListener(playerListener);
	}

	/**
	 * The result depends only on whether a download task exists; a totalBytes of 0 gives 0 instead
	 * of dividing by zero.
	 */
	@Override
	public boolean isPlaying() {
		DownloadTask downloadTask = this.player.downloadTask;
		Float fractionDone;
		if (downloadTask != null) {
			long totalBytes = downloadTask.totalBytes;
			fractionDone = totalBytes == 0L ? 0.0F : (float) downloadTask.downloadedBytes / totalBytes;
		} else {
			fractionDone = null;
		}
		return (fractionDone != null);
	}

	/**
	 * Called when any changes happened in {@link LullabyPlayer} class which is wrapped by this class.
	 * This simply notifies ParentStation about changes.
	 */
	public final void notifyStateChanged() {
		// Does nothing once release() has emptied the provider.
		this.communicationProvider.ifPresent(new AwakeSleepingHandler(this));
	}

	/**
	 * Persists the enabled flag, then gives the player the values read back from settings.
	 */
	public final void applyTimerSettings(PbComm.LullabyPlayerTimerSettings timerSettings) {
		boolean isEnabled = timerSettings.getEnabled();
		long duration = timerSettings.getDuration();
		this.settings.userDefaults.storeBoolean("is_timer_enabled", isEnabled);
		this.settings.timerEnabled = isEnabled;
		this.settings.setTimerDuration(duration);
		this.player.setTimer(this.settings.timerEnabled, this.settings.timerDuration);
	}

	// ManualRelease class
	@Override
	public void release() {
		// The listener is detached before the player is released, so callbacks fired during
		// release do not reach this object.
		this.throttler.scheduler.release();
		this.player.setListener(null);
		this.player.release();
		this.playerListener = null;
		this.eventBus.c(this);
		// Makes later notifyStateChanged and reply calls no-ops.
		this.communicationProvider = (OptionalValue<BabyStationCommunicationProvider>) OptionalValue.EMPTY;
		this.listeners.release();
	}

	@Override
	public void pause() {
		// Used by handlePlayLullabyRequest after settings are saved, so the stop callback receives
		// the newly selected lullaby.
		DbLullaby currentLullaby = this.settings.lullaby;
		this.player.stop(StopMethod.POLITE_STOP, new PlayerStopCallback(this.player, currentLullaby));
	}

	/**
	 * shouldFade is unboxed and must not be null. A requester jid gets a direct reply; with no jid
	 * the state is broadcast instead.
	 */
	public final void stopPlayback(@Nullable Jid jid, Boolean shouldFade) {
		if (shouldFade) {
			this.player.stop(StopMethod.FADEOUT, new StopCallback(this, 0));
		} else {
			this.player.stop(StopMethod.POLITE_STOP, new StopCallback(this, 1));
		}
		if (jid != null) {
			this.communicationProvider.ifPresent(new LogInWithOtpCallback(this, jid));
		} else {
			notifyStateChanged();
		}
	}

	@Override
	public void setVolume(double volume) {
		// The player receives the value as stored by settings, not the raw argument.
		this.settings.setLullabyVolume(volume);
		this.player.setVolume(this.settings.lullabyVolume);
		this.throttler.throttle(new PlayerUpdateTask(this, 1));
	}

	@Subscribe
	private void handlePlayLullabyRequest(RpcRequests.PlayLullabyRpcRequest lullabyRpcRequest) {
		// Called by: ParentStation
		PbComm.LullabyPlayerSettings settings = lullabyRpcRequest.getPb().getSettings();
		// An unknown server id gets NOT_AVAILABLE, and no settings or playback are touched.
		String serverId = settings.getServerId();
		SquidDatabase database = this.lullabiesDao.database;
		Query query = new Query(BaseDbLullaby.PROPERTIES);
		query.p(BaseDbLullaby.SERVER_ID.l(serverId));
		boolean isAvailable = database.I(DbLullaby.class, database.k(DbLullaby.class, query)) != null;
		if (!isAvailable) {
			lullabyRpcRequest.response(new RpcResponses.PlayLullabyRpcResponse(PbComm.PlayLullabyRpcResponse.Result.NOT_AVAILABLE));
			return;
		}

		// Save new lullaby settings
		String lullabyServerId = settings.getServerId();
		DbLullaby lullaby = this.settings.lullaby = this.lullabiesDao.findByIdentifier(lullabyServerId);
		this.settings.userDefaults.storeValue("lullaby_id", lullaby.getServerId(), false);

		DbLullaby playingLullaby  = this.player.currentLullaby;
		// Stop previous lullaby if chosen is now different
		if (playingLullaby != null && !playingLullaby.getServerId().equals(this.settings.lullaby.getServerId())) {
			this.player.stop(StopMethod.POLITE_STOP, null);
		}

		// Set timer and restart timer
		PbComm.LullabyPlayerTimerSettings timerSettings = settings.getTimerSettings();
		applyTimerSettings(timerSettings);
		pause();
		// PREPARING means the request was accepted, not that playback has started.
		lullabyRpcRequest.response(new RpcResponses.PlayLullabyRpcResponse(PbComm.PlayLullabyRpcResponse.Result.PREPARING));
	}

	@Subscribe
	private void handleSetLullabyVolume(RpcRequests.SetLullabyVolumeRpcRequest rpcRequest) {
		// Called by: ParentStation
		double volume = rpcRequest.getVolume();
		// Unlike setVolume, this bypasses the throttler and passes the raw request value to the
		// player.
		this.settings.setLullabyVolume(volume);
		this.player.setVolume(volume);
		listeners.dispatch(new VolumeChangedCallback(this, volume));
		communicationProvider.ifPresent(new LogInWithOtpCallback(this, rpcRequest.getFrom()));
		rpcRequest.response(new RpcResponses.EmptyRpcResponse());
	}

	@Subscribe
	private void handleSetLullabyPlayerTimerRequest(RpcRequests.SetLullabyPlayerTimerRpcRequest setLullabyPlayerTimerRpcRequest) {
		PbComm.LullabyPlayerTimerSettings timerSettings = setLullabyPlayerTimerRpcRequest.getPb().getTimerSettings();
		// The parent station is notified before the main-thread update task runs.
		applyTimerSettings(timerSettings);
		notifyStateChanged();
		PlatformThreading.runOnMainThread(new PlayerUpdateTask(this, 0));
		setLullabyPlayerTimerRpcRequest.response(new RpcResponses.EmptyRpcResponse());
	}

	@Subscribe
	private void handleStopLullabyRequest(RpcRequests.StopLullabyRpcRequest stopLullabyRequest) {
		// Called by: ParentStation
		stopPlayback(stopLullabyRequest.getFrom(), true);
		stopLullabyRequest.response(new RpcResponses.EmptyRpcResponse());
	}

	@Subscribe
	private void handleStopLullabyAfterMonitoringRequest(RpcRequests.StopLullabyAfterMonitoringRpcRequest request) {
		// Called by: ParentStation
		if (this.monitoringId != null && this.monitoringId.equals(request.getPb().getMonitoringId())) {
			stopPlayback(request.getFrom(), true);
		}
		request.response(new RpcResponses.EmptyRpcResponse());
	}

	@Nonnull
	public PbComm.LullabyPlayerState buildState() {
		// Requires settings.lullaby to be set, since its server id is read.
		PbComm.LullabyPlayerTimerSettings.Builder timerSettingsBuilder = PbComm.LullabyPlayerTimerSettings.newBuilder()
				.setEnabled(this.settings.timerEnabled)
				.setDuration(this.settings.timerDuration);
		PbComm.LullabyPlayerTimerSettings timerSettings = timerSettingsBuilder.g();

		PbComm.LullabyPlayerSettings.Builder settingsBuilder = PbComm.LullabyPlayerSettings.newBuilder()
				.setServerId(this.settings.lullaby.getServerId())
				.setTimerSettings(timerSettings)
				.setVolume(this.settings.lullabyVolume);
		PbComm.LullabyPlayerSettings settings = settingsBuilder.g();

		PbComm.LullabyPlayerState.Builder playerStateBuilder = PbComm.LullabyPlayerState.newBuilder()
				.setLoaded(isLoaded())
				.setPosition(getPosition())
				.setSettings(settings);
		return playerStateBuilder.g();
	}

	@Override
	public long getDuration2() {
		return this.settings.timerDuration;
	}

	@Override
	public boolean isPaused() {
		return this.settings.timerEnabled;
	}

	@Override
	@Nonnull
	public DbLullaby getLullaby() {
		return this.settings.lullaby;
	}

	@Override
	public void addListener(@Nonnull StationLullabyPlayerListener listener) {
		listeners.addListener(listener);
	}

	@Override
	public boolean isLoaded() {
		return this.player.currentLullaby != null;
	}

	@Override
	public void removeListener(@Nonnull StationLullabyPlayerListener listener) {
		listeners.removeListener(listener);
	}

	@Override
	public void stop() {
		stopPlayback(null, false);
	}

	@Override
	public double getVolume() {
		return this.settings.lullabyVolume;
	}

	@Override
	public long getPosition() {
		Long framePosition;
		// Reports 0 unless playback has started and has not stopped; frames are converted to
		// milliseconds.
		if (this.player.oggPlayer.started && !this.player.oggPlayer.stopped) {
			OggPlayer oggPlayer = this.player.oggPlayer;
			framePosition = oggPlayer.framesToMillis(oggPlayer.framePosition);
		} else {
			framePosition = null;
		}
		return (framePosition == null ? 0 : framePosition);
	}

	@Override
	public void setLimited(boolean limited, long duration) {
		// Same persistence as applyTimerSettings, but local listeners are told as well.
		this.settings.userDefaults.storeBoolean("is_timer_enabled", limited);
		this.settings.timerEnabled = limited;
		this.settings.setTimerDuration(duration);

		// The loaded state is captured before the timer change; the parent station is notified
		// only when a lullaby was already loaded.
		boolean oldLoaded = this.player.isLoaded();
		this.player.setTimer(this.settings.timerEnabled, this.settings.timerDuration);
		listeners.dispatch(new TimerSettingsChangedCallback(this, 1));

		if (oldLoaded) {
			notifyStateChanged();
		}
	}
}
