/*
 * Baby-station side of lullaby playback: it registers on a Guava EventBus for parent-station
 * requests (play, set volume, set timer, stop, stop after monitoring), drives a wrapped
 * LullabyPlayer and keeps the chosen lullaby, volume and timer in LullabyPlayerSettings. Player
 * events arrive through playerListener; started, completed and download-error events broadcast a
 * LullabyPlayerStateMessage through the communication provider and dispatch to local
 * StationLullabyPlayerListeners on the main thread. getState packs settings, load state and
 * position into the protobuf state carried by every message. release unregisters, detaches the
 * player listener and empties the provider, so later notifications send nothing.
 */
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
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcResponses;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.http.DownloadTask;
import com.eldalix.ttm.backend.common.core.network.http.DownloadTaskException;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbLullaby;
import com.eldalix.ttm.backend.monitors.database.model.DbLullaby;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

/**
 * Lullaby player implementation for BabyStation.
 * This class acts as reverse proxy for logic which runs on ParentStation.
 */
public class BabyStationLullabyPlayer implements StationLullabyPlayer, ManualRelease {

	private final static Logger logger = TMLog.getLogger(BabyStationLullabyPlayer.class, LogLevel.info.level);
	public final static int DEFAULT_VALUE = 0;

	public final EventBus eventBus;
	public final LullabyPlayer<DbLullaby> player;
	/**
	 * Wrapped so release can swap in EMPTY; every send goes through ifPresent.
	 */
	public OptionalValue<BabyStationCommunicationProvider> communicationProvider;
	/**
	 * Holds the selected lullaby, volume and timer; getState, getDuration, isPaused and getVolume
	 * read from it rather than from the player.
	 */
	public LullabyPlayerSettings settings = new LullabyPlayerSettings();
	public final LullabiesDao lullabiesDao = new LullabiesDao();
	public MulticastListener<StationLullabyPlayerListener> listeners = new MulticastListener<>();
	/**
	 * setVolume passes its state notification to this throttler instead of sending it directly.
	 */
	public final Throttler throttler = new Throttler(200L);
	/**
	 * Compared with the id in stop-after-monitoring requests; while it is null such requests never
	 * stop playback.
	 */
	public String monitoringId;
	/**
	 * Download start and progress are ignored; playback progress goes only to local listeners, the
	 * other events also notify parent stations.
	 */
	public LullabyPlayerListener playerListener = new LullabyPlayerListener() {

		@Override
		public void onDownloadStarted() {
		}

		@Override
		public void onDownloadProgress() {
		}

		@Override
		public void onPlaybackProgress(long position) {
			PlatformThreading.runOnMainThread(() -> listeners.dispatch(l -> l.onPositionChanged(BabyStationLullabyPlayer.this, position)));
		}

		@Override
		public void onLullabyCompleted(Lullaby lullaby) {
			// Parent stations are messaged on the current thread first; local listeners are
			// dispatched later on the main thread.
			notifyStateChanged();
			PlatformThreading.runOnMainThread(() -> listeners.dispatch(l -> l.onPlaybackCompleted(BabyStationLullabyPlayer.this)));
		}

		@Override
		public void onDownloadError(DownloadTaskException ex) {
			notifyStateChanged();
			PlatformThreading.runOnMainThread(() -> listeners.dispatch(l -> l.onPlaybackFailed(BabyStationLullabyPlayer.this, ex)));
		}

		@Override
		public void onLullabyStarted(Lullaby lullaby) {
			notifyStateChanged();
			PlatformThreading.runOnMainThread(() -> listeners.dispatch(l -> l.onPlaybackStarted(BabyStationLullabyPlayer.this)));
		}
	};

	public BabyStationLullabyPlayer(EventBus eventBus, BabyStationCommunicationProvider communicationProvider) {
		this.eventBus = eventBus;
		// From here the @Subscribe handlers below receive matching request events posted on this
		// bus, until release unregisters.
		eventBus.register(this);
		this.communicationProvider = new OptionalValue<>(communicationProvider);

		// The timer and volume come from settings before the player exists, so the new player
		// starts with the stored values.
		boolean isTimerEnabled = this.settings.timerEnabled;
		long timerDuration = this.settings.timerDurationMillis;
		double volume = this.settings.volume;
		this.player = new LullabyPlayer<>();
		this.player.setPlaybackLimit(timerDuration, isTimerEnabled);
		OggPlayer oggPlayer = this.player.player;
		// The volume is written to playbackRate and applied at once only if the Ogg player is
		// already running.
		oggPlayer.playbackRate = volume;
		if (oggPlayer.running) {
			oggPlayer.applyPlaybackRate();
		}
		// Installs playerListener as the player's one listener; release clears it again.
		this.player.listeners.setListener(playerListener);
	}

	@Override
	public boolean isPlaying() {
		// The result depends only on whether the player has a download task: fractionDone is null
		// exactly when there is none, and a task with totalBytes 0 yields 0.0 and still counts as
		// playing.
		DownloadTask downloadTask = this.player.downloadTask;
		Float fractionDone;
		if (downloadTask != null) {
			long totalBytes = downloadTask.totalBytes;
			fractionDone = totalBytes == 0L ? 0.0F : (float) downloadTask.bytesDownloaded / totalBytes;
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
		// After release the provider is EMPTY, so this sends nothing.
		this.communicationProvider.ifPresent(provider -> provider.sendMessageToAll(new MonitorsMessages.LullabyPlayerStateMessage(getState())));
	}

	public final void applyTimerSettings(PbComm.LullabyPlayerTimerSettings timerSettings) {
		boolean isEnabled = timerSettings.getEnabled();
		long duration = timerSettings.getDuration();
		// Only the enabled flag is written to user defaults here; the duration goes through
		// setTimerDuration, and the player then gets the values read back from settings rather
		// than the raw request values.
		this.settings.userDefaults.setBoolean("is_timer_enabled", isEnabled);
		this.settings.timerEnabled = isEnabled;
		this.settings.setTimerDuration(duration);
		this.player.setPlaybackLimit(this.settings.timerDurationMillis, this.settings.timerEnabled);
	}

	// ManualRelease class
	@Override
	public void release() {
		this.throttler.release();
		// The listener is detached before the player is released, so callbacks raised during
		// release do not reach playerListener.
		this.player.listeners.setListener(null);
		this.player.release();
		this.playerListener = null;
		this.eventBus.unregister(this);
		this.communicationProvider = (OptionalValue<BabyStationCommunicationProvider>) OptionalValue.EMPTY;
		this.listeners.release();
	}

	@Override
	public void pause() {
		DbLullaby currentLullaby = this.settings.lullaby;
		// The current lullaby is captured first, then the player stops politely and plays that
		// lullaby again once the stop completes, which is how the play request restarts playback.
		this.player.stop(StopMethod.POLITE_STOP, () -> LullabyPlayer.playLullaby(this.player, currentLullaby));
	}

	public final void stopPlayback(@Nullable Jid jid, Boolean shouldFade) {
		// shouldFade is a Boolean that is unboxed here, so it must not be null.
		if (shouldFade) {
			// A fade-out ends in onPlaybackStopped; a polite stop ends in onPlaybackPaused, each
			// dispatched on the main thread when the stop completes.
			this.player.stop(StopMethod.FADEOUT, () -> PlatformThreading.runOnMainThread(() -> listeners.dispatch(l -> l.onPlaybackStopped(this))));
		} else {
			this.player.stop(StopMethod.POLITE_STOP, () -> PlatformThreading.runOnMainThread(() -> listeners.dispatch(l -> l.onPlaybackPaused(this))));
		}
		// The state is sent right after the stop is requested, before it completes: only to the
		// requester when a jid is given, otherwise to all.
		if (jid != null) {
			this.communicationProvider.ifPresent(provider -> provider.sendMessage(new MonitorsMessages.LullabyPlayerStateMessage(getState()), jid));
		} else {
			notifyStateChanged();
		}
	}

	@Override
	public void setVolume(double volume) {
		this.settings.setLullabyVolume(volume);
		// settings.volume is read back, so the player gets whatever setLullabyVolume stored for
		// the given value.
		this.player.player.playbackRate = this.settings.volume;
		this.player.player.applyPlaybackRate();
		this.throttler.throttle(this::notifyStateChanged);
	}

	@Subscribe
	private void handlePlayLullabyRequest(MonitorsRpcRequests.PlayLullabyRpcRequest lullabyRpcRequest) {
		// Called by: ParentStation
		PbComm.LullabyPlayerSettings settings = lullabyRpcRequest.getPb().getLullabyPlayerSettings();
		String serverId = settings.getServerId();
		// An unknown server id is answered with NOT_AVAILABLE and nothing else changes.
		boolean isAvailable = this.lullabiesDao.findByIdentifier(serverId) != null;
		if (!isAvailable) {
			lullabyRpcRequest.response(new MonitorsRpcResponses.PlayLullabyRpcResponse(PbComm.PlayLullabyRpcResponse.Result.NOT_AVAILABLE));
			return;
		}

		// Save new lullaby settings
		String lullabyServerId = settings.getServerId();
		// The chosen lullaby becomes the selection and its server id is persisted under
		// "lullaby_id".
		DbLullaby lullaby = this.settings.lullaby = this.lullabiesDao.findByIdentifier(lullabyServerId);
		this.settings.userDefaults.storeValue("lullaby_id", lullaby.getServerId(), false);

		DbLullaby playingLullaby  = this.player.lullaby;
		// Stop previous lullaby if chosen is now different
		if (playingLullaby != null && !playingLullaby.getServerId().equals(this.settings.lullaby.getServerId())) {
			this.player.stop(StopMethod.POLITE_STOP, null);
		}

		// Set timer and restart timer
		PbComm.LullabyPlayerTimerSettings timerSettings = settings.getTimerSettings();
		// The timer is applied before pause, so the replayed lullaby runs under the new limit;
		// PREPARING is answered before playback has started.
		applyTimerSettings(timerSettings);
		pause();
		lullabyRpcRequest.response(new MonitorsRpcResponses.PlayLullabyRpcResponse(PbComm.PlayLullabyRpcResponse.Result.PREPARING));
	}

	@Subscribe
	private void handleSetLullabyVolume(MonitorsRpcRequests.SetLullabyVolumeRpcRequest rpcRequest) {
		// Called by: ParentStation
		double volume = rpcRequest.getVolume();
		this.settings.setLullabyVolume(volume);
		// Unlike setVolume, the requested value goes to the player unchanged, local listeners are
		// called on the current thread, and the state goes only to the requester.
		this.player.player.playbackRate = volume;
		this.player.player.applyPlaybackRate();
		listeners.dispatch(l -> l.onPlayerStateChanged(this));
		communicationProvider.ifPresent(provider -> provider.sendMessage(new MonitorsMessages.LullabyPlayerStateMessage(getState()), rpcRequest.getFrom()));
		rpcRequest.response(new CommonRpcResponses.EmptyRpcResponse());
	}

	@Subscribe
	private void handleSetLullabyPlayerTimerRequest(MonitorsRpcRequests.SetLullabyPlayerTimerRpcRequest setLullabyPlayerTimerRpcRequest) {
		PbComm.LullabyPlayerTimerSettings timerSettings = setLullabyPlayerTimerRpcRequest.getPb().getLullabyPlayerTimerSettings();
		applyTimerSettings(timerSettings);
		// Timer changes are broadcast to all parent stations, while local listeners are dispatched
		// on the main thread.
		notifyStateChanged();
		PlatformThreading.runOnMainThread(() -> listeners.dispatch(l -> l.onPlayerStateChanged(this)));
		setLullabyPlayerTimerRpcRequest.response(new CommonRpcResponses.EmptyRpcResponse());
	}

	@Subscribe
	private void handleStopLullabyRequest(MonitorsRpcRequests.StopLullabyRpcRequest stopLullabyRequest) {
		// Called by: ParentStation
		stopPlayback(stopLullabyRequest.getFrom(), true);
		stopLullabyRequest.response(new CommonRpcResponses.EmptyRpcResponse());
	}

	@Subscribe
	private void handleStopLullabyAfterMonitoringRequest(MonitorsRpcRequests.StopLullabyAfterMonitoringRpcRequest request) {
		// Called by: ParentStation
		if (this.monitoringId != null && this.monitoringId.equals(request.getPb().getMonitoringId())) {
			stopPlayback(request.getFrom(), true);
		}
		request.response(new CommonRpcResponses.EmptyRpcResponse());
	}

	@Nonnull
	public PbComm.LullabyPlayerState getState() {
		PbComm.LullabyPlayerTimerSettings.Builder timerSettingsBuilder = PbComm.LullabyPlayerTimerSettings.newBuilder()
				.setEnabled(this.settings.timerEnabled)
				.setDuration(this.settings.timerDurationMillis);
		PbComm.LullabyPlayerTimerSettings timerSettings = timerSettingsBuilder.build();

		PbComm.LullabyPlayerSettings.Builder settingsBuilder = PbComm.LullabyPlayerSettings.newBuilder()
				.setServerId(this.settings.lullaby.getServerId())
				.setTimerSettings(timerSettings)
				.setVolume(this.settings.volume);
		PbComm.LullabyPlayerSettings settings = settingsBuilder.build();

		PbComm.LullabyPlayerState.Builder playerStateBuilder = PbComm.LullabyPlayerState.newBuilder()
				.setLoaded(isLoaded())
				.setCurrentTime(getPosition())
				.setSettings(settings);
		return playerStateBuilder.build();
	}

	@Override
	public long getDuration() {
		return this.settings.timerDurationMillis;
	}

	@Override
	public boolean isPaused() {
		// Returns the timer-enabled flag from settings.
		return this.settings.timerEnabled;
	}

	@Override
	@Nonnull
	public DbLullaby getLullaby() {
		return this.settings.lullaby;
	}

	@Override
	public boolean isLooping() {
		return this.player.looping;
	}

	@Override
	public void addListener(@Nonnull StationLullabyPlayerListener listener) {
		listeners.addListener(listener);
	}

	public boolean isLoaded() {
		// Loaded means the wrapped player currently holds a lullaby.
		return this.player.lullaby != null;
	}

	@Override
	public void removeListener(@Nonnull StationLullabyPlayerListener listener) {
		listeners.removeListener(listener);
	}

	@Override
	public void stop() {
		// A local stop uses the polite stop without fading and broadcasts the state to all
		// parents.
		stopPlayback(null, false);
	}

	@Override
	public double getVolume() {
		return this.settings.volume;
	}

	@Override
	public long getPosition() {
		Long framePosition;
		// The position is read only while the Ogg player runs and is not stopping; otherwise it is
		// 0.
		if (this.player.player.running && !this.player.player.stopping) {
			OggPlayer oggPlayer = this.player.player;
			framePosition = oggPlayer.framesToMillis(oggPlayer.framePosition);
		} else {
			framePosition = null;
		}
		return (framePosition == null ? 0 : framePosition);
	}

	@Override
	public void setPlaybackLimit(long duration, boolean limited) {
		this.settings.userDefaults.setBoolean("is_timer_enabled", limited);
		this.settings.timerEnabled = limited;
		this.settings.setTimerDuration(duration);

		// Sampled after the settings change; local listeners always hear of the change, parent
		// stations only when a lullaby was loaded.
		boolean oldLoaded = isLoaded();
		this.player.setPlaybackLimit(this.settings.timerDurationMillis, this.settings.timerEnabled);
		listeners.dispatch(l -> l.onPlayerStateChanged(this));

		if (oldLoaded) {
			notifyStateChanged();
		}
	}
}
