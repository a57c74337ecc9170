/*
 * Short ring buffer that holds data back until enough has built up, then drains it fully before
 * holding back again. A read returns 0 until more than thresholdSamples are stored, or until the
 * timeout since the last held write has passed with some data present. Once a read returns
 * nothing, the gate closes again.
 */
package com.eldalix.ttm.backend.common.audio.utils;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.logging.Logger;

import javax.annotation.Nullable;

public class CircularShortAudioBufferWithProtection extends CircularShortBuffer {

	public static final LogLevel logLevel = LogLevel.info;
	public static final Logger logger = TMLog.getLogger(CircularShortAudioBufferWithProtection.class,
			CircularShortAudioBufferWithProtection.logLevel.level);
	public long lastWriteTime;
	public boolean released;
	public long thresholdSamples;
	public long timeoutMillis;

	public CircularShortAudioBufferWithProtection(int buffSize, long thresholdMillis) {
		super(buffSize);
		// Milliseconds are converted at 48000 samples per second: a 100 ms threshold gives 4800
		// samples and a 200 ms timeout.
		this.thresholdSamples = (long) (thresholdMillis * 0.001 * 48000);
		this.timeoutMillis = 2*thresholdMillis;
	}

	@Override
	public synchronized int read(Object outputBuffer, int offset, int len, @Nullable RangeContainer.DataTypeWrapper outReadDataTypeWrapper) {
		if (! released) {
			long currentTimestamp = System.currentTimeMillis();
			int available = available();
			if (available > thresholdSamples) {
				if (logLevel.isVerbose()) {
					logger.fine("OK, data " + available + " - more than " + thresholdSamples);
				}

				released = true;
			}
			// When we waited too long to fill all data, send what we have
			else if (currentTimestamp - lastWriteTime > timeoutMillis && available != 0) {
				// The timeout lets a short tail of audio through even when the threshold is never
				// reached.
				released = true;
				if (logLevel.isVerbose()) {
					logger.fine("Timeout, but has " + available + ", needs: " + thresholdSamples);
				}
			}
			else {
				if (logLevel.isVerbose()) {
					logger.fine("Buffer protection - " + available);
				}
			}
		}
		// Do not return data if is protected
		if (! released) {
			return 0;
		}


		int read = super.read(outputBuffer, offset, len, outReadDataTypeWrapper);
		// Empty output after all data has been read
		if (read == 0) {
			if (logLevel.isVerbose()) {
				logger.fine("Disable sending data!");
			}
			// An empty read re-arms the protection, so the next burst again waits to fill.
			released = false;
		}
		// We simply do not have enough data
		if (len > read) {
			if (logLevel.isVerbose()) {
				logger.fine("Not enough - " + read);
			}
		}
		else if (logLevel.isVerbose()) {
			logger.fine("OK, has in buffer " + available());
		}
		return read;
	}

	@Override
	public synchronized void write(Object inputBuffer, int inputBufferLen, RangeContainer.DataType dataType) {
		// If we received first data to read reset the timer
		if (! released) {
			// lastWriteTime only moves while the gate is closed, so the timeout counts from the
			// latest write made while data is held back.
			lastWriteTime = System.currentTimeMillis();
			if (logLevel.isVerbose()) {
				logger.fine("Reset first data time!");
			}
		}
		super.write(inputBuffer, inputBufferLen, dataType);
	}
}
