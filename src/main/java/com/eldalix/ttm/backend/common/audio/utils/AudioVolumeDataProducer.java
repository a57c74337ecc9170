package com.eldalix.ttm.backend.common.audio.utils;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;

import java.util.logging.Logger;

/*
	Produces audio volume value in range <0-1>

	Be aware that this runs only when timer task is running.
*/
public class AudioVolumeDataProducer implements ManualRelease {
	// ================================================================================================================
	// [Constants]
	// ================================================================================================================
	public static final LogLevel logLevel = LogLevel.info;
	public static final Logger logger = TMLog.getLogger(AudioVolumeDataProducer.class, AudioVolumeDataProducer.logLevel.level);

	public interface AudioVolumeListener {
		void onVolumeChanged(double audioVolume);
	}

	// ================================================================================================================
	// [Fields]
	// ================================================================================================================

	// 0-1 scale for sensitivity adjustment (0 - low gain, 1 - max)
	public double sensitivity = 0.5;
	/**
	 * Extra dB shift applied after sensitivity in toNormalizedVolume.
	 */
	public double sensitivityCorrection = 0;
	public final double calibration;

	// Current volume value that is being displayed (and used for computations)
	public double currentVolume;

	// Time in millis to move over the whole scale when fading down / moving up
	public int decayMillis;
	public int attackMillis;

	public final Object valueLock = new Object();

	// Last volume value from data source
	public int peakValue;

	/**
	 * Time when last computation has been done
	 * */
	public long lastUpdateTime;

	public final MulticastListener<AudioVolumeDataProducer.AudioVolumeListener> listeners = new MulticastListener<AudioVolumeDataProducer.AudioVolumeListener>();

	public final SmartTimer timer;

	public final Object releaseLock = new Object();
	public boolean released = false;

	// ================================================================================================================
	// [Constructors]
	// ================================================================================================================

	public AudioVolumeDataProducer(int attackMillis, int decayMillis, float calibration, String timerName) {
		this.calibration = calibration;
		// Clamped to at least 1 ms so updateVolume never divides by zero.
		this.decayMillis = Math.max(decayMillis, 1);
		this.attackMillis = Math.max(attackMillis, 1);

		timer = new SmartTimer("timer.volumeUpdate." + timerName);
		// Volume is recomputed only by this timer task; updatePeak merely stores the latest peak.
		timer.schedule(
				new Runnable() {
					@Override
					public void run() {
						updateVolume();
					}
				},
				70,
				true,
				false
		);
	}

	// ================================================================================================================
	// [Methods]
	// ================================================================================================================
	// Process input data passed as int16
	// Returns current volume value
	public double computeVolume(short[] inputData) {
		return computePeakVolume(inputData, inputData.length);
	}

	// dataLen is sample count
	public double computePeakVolume(short[] inputData, int dataLen) {
		Preconditions.checkArgument(dataLen <= inputData.length);

		// The array must hold at least one sample. Only positive peaks count, because negative
		// samples never exceed the maximum.
		short maxValue = (short) Math.max(inputData[0], 0);
		// Check only every 15th value
		for (int i = 15; i < dataLen; i += 15) {
			short value = inputData[i];
			if (value > maxValue) {
				maxValue = value;
			}
		}
		return updatePeak(maxValue);
	}

	// Simple method for direct update of volume - can be useful for simple volume value sources
	// Value range is 0-32767 -> normalized to value 0 - 1.0
	public double updatePeak(int maxValue) {
		synchronized (valueLock) {
			// Seeds the clock on the first peak so the first timer tick does not see a diff
			// measured from zero.
			if (lastUpdateTime == 0) {
				lastUpdateTime = System.currentTimeMillis();
			}
			this.peakValue = maxValue;
			// Returns the volume from the last timer tick, not one computed from this peak.
			return currentVolume;
		}
	}

	public final double updateVolume() {
		long currentTime = System.currentTimeMillis();
		// After stop() lastUpdateTime is 0, so the diff is huge; the min() below caps any single
		// move at the whole scale.
		long timeDiff = currentTime - lastUpdateTime;
		if (logLevel.isVerbose()) {
			logger.fine("Time diff: " + timeDiff);
		}
		synchronized (valueLock) {
			double dbValue = toNormalizedVolume(peakValue);
			if (logLevel.isVerbose()) {
				logger.fine("Current before " + currentVolume  + " hw value: " + dbValue + " timeDiff: " + timeDiff);
			}

			//Current value is higher than hw value, lets fade down
			if (currentVolume > dbValue) {
				// A step is the elapsed share of decayMillis: with a decay of 1000 ms and a 70 ms
				// tick, the volume drops 0.07. It never falls below the target.
				currentVolume = Math.max(currentVolume - (float) Math.min(timeDiff, decayMillis) / decayMillis, dbValue);
			}
			//We have hw value higher than current calculated value, lets move up with sound attack
			else if (currentVolume < dbValue) {
				// Mirrors the decay step using attackMillis and never overshoots the target.
				currentVolume = Math.min(currentVolume + (float) Math.min(timeDiff, attackMillis) / attackMillis, dbValue);
			}
			if (logLevel.isVerbose()) {
				logger.fine("Current after: " + currentVolume);
			}

			lastUpdateTime = currentTime;
		}
		double volume;
		synchronized (valueLock) {
			volume = currentVolume;
		}
		listeners.dispatch(listener -> listener.onVolumeChanged(volume));
		return volume;
	}

	public synchronized void start() {
		// Checked under releaseLock so the timer cannot be restarted once release() has run.
		synchronized (releaseLock) {
			if (released) {
				logger.warning("Volume producer is already released, do nothing");
				return;
			}
			if (!timer.isRunning()) {
				timer.start();
			}
		}
	}

	public synchronized void stop() {
		if (timer.isRunning()) {
			timer.stop();
			// Reset values
			synchronized (valueLock) {
				currentVolume = 0;
			}
			lastUpdateTime = 0;
			peakValue = 0;
		}
	}

	public final double toNormalizedVolume(int hwRawValue) {
		// log10(0) is negative infinity, and the clamp to 0 below absorbs it. Example: a raw value
		// of 1000 with calibration 0 gives 60 - 49 = 11 dB.
		double db = 20 * Math.log10(hwRawValue) - 49 + calibration;
		// Apply sensitivity (shift 0 - 0.5 -> (-15 - 0 dB), 0.5 - 1 -> (0 - 15 dB)
		db = db + 30* (sensitivity - 0.5);
		// Apply calibration shift
		db = db + sensitivityCorrection;
		// prevent scale values below 0
		db = Math.max(0, db);
		if (logLevel.isVerbose()) {
			logger.fine("Db: " + db + " value: " + hwRawValue);
		}
		// 37 dB above the floor is full scale: 11 dB maps to about 0.30, and a raw value of 32767
		// (about 41 dB) clamps to 1.
		return Math.min(db / 37.0, 1);
	}

	@Override
	public void release() {
		synchronized (releaseLock) {
			timer.release();
			listeners.release();
			// Set last, under the same lock start() uses.
			released = true;
		}
	}
}
