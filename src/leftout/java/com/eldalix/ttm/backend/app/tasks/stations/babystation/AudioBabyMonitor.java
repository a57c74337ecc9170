/*
 * Connects the shared AudioManager and an owned BabyStationAudioSource to a single
 * AudioBabyMonitorListener slot. Audio source callbacks (samples, encoded data, volume) and audio
 * manager start, stop and error callbacks are wrapped in event objects and passed on through
 * listeners.notifyListener. Encoded data typed as voice also pushes HIGH into an auto-changing
 * state machine whose handler holds this monitor. MonitorState gates behaviour: voice-state
 * changes are reported only while MONITORING, pauseMonitoring moves MONITORING to
 * ONLY_CHECK_AUDIO, and finishAudioCheck moves ONLY_CHECK_AUDIO to OFF and detaches the
 * microphone. release undoes the registrations made in the constructor.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.audio.AudioManager;
import com.eldalix.ttm.backend.app.audio.AudioManagerListener;
import com.eldalix.ttm.backend.app.audio.AudioTypes;
import com.eldalix.ttm.backend.app.audio.BabyStationAudioSource;
import com.eldalix.ttm.backend.app.audio.BabyStationAudioSourceListener;
import com.eldalix.ttm.backend.app.audio.utils.AudioVolumeDataProducer;
import com.eldalix.ttm.backend.app.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.app.tasks.stations.VoiceState;
import com.eldalix.ttm.backend.app.tasks.stations.stateProcessor.AutoChangeStateMachineWithObserver;
import com.eldalix.ttm.backend.app.tasks.stations.stateProcessor.EventState;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.CurrentThreadListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

import i0.ErrorEvent;

import java.util.logging.Logger;

import l.AutoReconnectReason;
import l.VolumeEvent;

import p.AudioCheckCallback;
import p.EncodedDataEvent;
import p.VoiceStateEvent;

import x.SamplesEvent;

import y.AwakeSleepingHandler;

/**
 * a Wrapper for {@link AudioManager} and {@link BabyStationAudioSource} classes.
 * Manages high level audio logic for baby monitor.
 */
public class AudioBabyMonitor implements BabyStationAudioSourceListener, ManualRelease {

	public static final LogLevel logLevel = LogLevel.info;
	public static final Logger logger = TMLog.getLogger(AudioBabyMonitor.class, logLevel.level);

	/**
	 * A shared instance from getInstance, so the listener added in the constructor stays
	 * registered on it until release removes it.
	 */
	public final AudioManager audioManager = AudioManager.getInstance();
	/**
	 * Owned by this monitor; the constructor makes this object its listener, so its samples,
	 * encoded data and volume reach the onSamples, onEncodedData and onVolumeChanged methods
	 * below.
	 */
	public final BabyStationAudioSource audioSource = new BabyStationAudioSource();

	public enum MonitorState {
		OFF, ONLY_CHECK_AUDIO, MONITORING
	}

	/**
	 * Within this class only pauseMonitoring (MONITORING to ONLY_CHECK_AUDIO) and finishAudioCheck
	 * (ONLY_CHECK_AUDIO to OFF) assign it, and setVoiceState reads it.
	 */
	public MonitorState state = MonitorState.OFF;
	public AudioManagerListener audioManagerListener;
	public CurrentThreadListener<AudioBabyMonitorListener> listeners = new CurrentThreadListener<AudioBabyMonitorListener>();
	/**
	 * Last voice state passed on, null until the first one; setVoiceState compares against it to
	 * skip repeats.
	 */
	public VoiceState voiceState;

	// Start with LOW state
	public final AutoChangeStateMachineWithObserver stateMachine = new AutoChangeStateMachineWithObserver(0, 2000,
			500L, EventState.LOW, new AwakeSleepingHandler(this),
			"awakeSleepingEvent");

	public AudioBabyMonitor() {
		audioManagerListener
				= new AudioManagerListener() {

			@Override
			public void onAudioStarted() {
				listeners.notifyListener(AutoReconnectReason.AUDIO_STARTED, false);
			}

			@Override
			public void onAudioStopped() {
				listeners.notifyListener(AutoReconnectReason.AUDIO_STOPPED, false);
			}

			@Override
			public void onAudioError(Exception exception) {
				listeners.notifyListener(new ErrorEvent(exception, 3), false);
			}
		};
		// From here the audio manager's start, stop and error callbacks reach the same listener
		// slot as the audio source callbacks.
		this.audioManager.listeners.addListener(this.audioManagerListener);
		this.audioSource.listener = this;
	}

	@Override
	public void onSamples(short[] samples, boolean isOnboarding) {
		this.listeners.notifyListener(new SamplesEvent(samples, isOnboarding), false);
	}

	@Override
	public void onEncodedData(byte[] data, int length, boolean enabled, RangeContainer.DataType dataType) {
		this.listeners.notifyListener(new EncodedDataEvent(data, length, enabled, dataType), false);
		// Only chunks whose type equals AudioTypes.VOICE push HIGH into the state machine; chunks
		// of any other type only reach the listener.
		if (dataType == AudioTypes.VOICE) {
			// Voice detected
			this.stateMachine.pushState(EventState.HIGH);
		}
	}

	@Override
	public void onVolumeChanged(double decibels) {
		this.listeners.notifyListener(new VolumeEvent(decibels, 1), false);
	}

	@ObjectiveCName(value = "setListener:")
	public void setListener(AudioBabyMonitorListener listener) {
		// The SafeListener fields are written directly, so the single listener slot is replaced
		// rather than added to and a second call drops the first listener.
		SafeListener safeListener = this.listeners;
		// While listeners are being notified, the new listener is only queued
		if (safeListener.isNotifying) {
			safeListener.pendingListener = listener;
		} else {
			safeListener.listener = listener;
		}
	}

	public void setSensitivityCorrection(float sensitivity) {
		AudioVolumeDataProducer volumeProducer = this.audioSource.volumeProducer;
		double correction = sensitivity;
		Preconditions.q(correction >= -1.0 && correction <= 1.0, "Invalid sensitivity correction value. Value must be >= -1 and <= 1.");
		// The correction is scaled by 20 into the volume producer's calibration offset: 0.5 gives
		// 10.0, -1 gives -20.0 and 0 clears it.
		volumeProducer.calibrationOffset = correction * 20.0;
	}

	public void setVoiceState(VoiceState voiceState) {
		// Voice states are reported only while MONITORING; in any other state the call is ignored
		// and voiceState keeps its old value.
		if (this.state != MonitorState.MONITORING) {
			return;
		}
		if (voiceState != this.voiceState) {
			this.listeners.notifyListener(new VoiceStateEvent(voiceState, 0), false);
			// Stored after notifying, so while the event is delivered voiceState still holds the
			// previous value.
			this.voiceState = voiceState;
		}
	}

	public final void finishAudioCheck(ErrorCallback errorCallback) {
		Preconditions.q(this.state == MonitorState.ONLY_CHECK_AUDIO, "Monitor state should be " + MonitorState.ONLY_CHECK_AUDIO + " but is " + this.state);
		// State becomes OFF before the detach call, so the monitor is already OFF whenever
		// AudioCheckCallback runs.
		this.state = MonitorState.OFF;
		this.audioManager.detachMicrophone(this.audioSource, new AudioCheckCallback(this, errorCallback, 1));
	}

	@Override
	public void release() {
		// release must be the last call on this object: it unhooks from the shared audio manager,
		// releases the owned source, state machine and listeners, then clears both listener
		// fields.
		this.audioManager.listeners.removeListener(this.audioManagerListener);
		this.audioSource.release();
		this.stateMachine.release();
		this.listeners.release();
		this.listeners = null;
		this.audioManagerListener = null;
	}

	public void pauseMonitoring(SimpleCallback callback) {
		Preconditions.p(this.state == MonitorState.MONITORING);
		// Must run before the state change below, because setVoiceState does nothing outside
		// MONITORING; listeners get UNDEFINED unless it was already the current voice state.
		setVoiceState(VoiceState.UNDEFINED);
		this.state = MonitorState.ONLY_CHECK_AUDIO;
		// The source is told to skip samples once and the state machine timestamps are reset
		// before the callback is invoked synchronously on the calling thread.
		this.audioSource.skipSamplesOnce = true;
		this.stateMachine.resetTimestamps();
		callback.call();
	}
}
