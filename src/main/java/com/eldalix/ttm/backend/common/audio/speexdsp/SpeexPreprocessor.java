/*
 * Builds a platform-supplied Speex preprocessor and turns on noise suppression and automatic gain
 * control with fixed settings during construction. The platform class comes from
 * CommonPlatformClasses and is created reflectively. Every option is then pushed through setInt or
 * setFloat using the numeric request ids below. The instance owns the platform-side state, so
 * release must be called once the preprocessor is no longer needed.
 */
package com.eldalix.ttm.backend.common.audio.speexdsp;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

/**
 * A Preprocessor with features like; noise suppression, de-reverberation and AGC (automatic gain control)
 */
public class SpeexPreprocessor implements ManualRelease {

	// ================================================================================================================
	// [Constants]
	// ================================================================================================================

	static {
		// Obtains the class logger at warning level when the class loads; the returned logger is
		// not stored.
		TMLog.getLogger(SpeexPreprocessor.class, LogLevel.warning.level);
	}
	// ================================================================================================================
	// [Fields]
	// ================================================================================================================

	// Preprocessor option ids
	private static final int SPEEX_PREPROCESS_SET_DENOISE                           = 0;
	/**
	 * Each id is passed unchanged to setInt or setFloat, so the values must match the request
	 * codes of the speexdsp preprocess control call.
	 */
	private static final int SPEEX_PREPROCESS_SET_AGC                               = 2;
	private static final int SPEEX_PREPROCESS_SET_DEREVERB                          = 8;

	private static final int SPEEX_PREPROCESS_SET_AGC_LEVEL                         = 6;

	private static final int SPEEX_PREPROCESS_SET_NOISE_SUPPRESS                    = 18;

	private static final int SPEEX_PREPROCESS_SET_DEREVERB_DECAY                    = 26;
	private static final int SPEEX_PREPROCESS_SET_DEREVERB_LEVEL                    = 28;
	private static final int SPEEX_PREPROCESS_SET_ECHO_SUPPRESS                     = 30;

	public final SpeexPreprocessorPlatfomImplementation implementation;
	public final int sampleRate;

	// ================================================================================================================
	// [Constructors]
	// ================================================================================================================

	public SpeexPreprocessor(int sampleRate) {
		CommonPlatformClasses classes = CommonPlatformClasses.getInstance();
		SpeexPreprocessorPlatfomImplementation implementation;
		try {
			// newInstance needs an accessible no-argument constructor on the configured class, and
			// any exception from creating it is wrapped in a RuntimeException.
			implementation = classes.speexPreprocessorClass.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		this.implementation = implementation;
		this.sampleRate = sampleRate;
		// Initialisation has to come before the option calls below, since they configure the state
		// it creates.
		this.implementation.init(sampleRate, 48000);

		// Noises suppression
		this.implementation.setInt(SPEEX_PREPROCESS_SET_DEREVERB, 0);
		this.implementation.setInt(SPEEX_PREPROCESS_SET_DENOISE, 1);
		// In speexdsp this value is the maximum noise attenuation in decibels, here 15 dB.
		this.implementation.setInt(SPEEX_PREPROCESS_SET_NOISE_SUPPRESS, -15);

		// Auto gain control
		this.implementation.setInt(SPEEX_PREPROCESS_SET_AGC, 1);
		// The AGC target level is sent through setFloat because this option takes a float
		// argument.
		this.implementation.setFloat(SPEEX_PREPROCESS_SET_AGC_LEVEL, 15000);

		// Reverberation & echo
		this.implementation.setInt(SPEEX_PREPROCESS_SET_DEREVERB_DECAY, 15);
		this.implementation.setInt(SPEEX_PREPROCESS_SET_DEREVERB_LEVEL, -30);
		this.implementation.setInt(SPEEX_PREPROCESS_SET_ECHO_SUPPRESS, 28);
	}

	// ================================================================================================================
	// [Overridden methods]
	// ================================================================================================================

	@Override
	public void release() {
		// Frees the platform state; the instance must not be used after this call.
		implementation.destroy();
	}

}
