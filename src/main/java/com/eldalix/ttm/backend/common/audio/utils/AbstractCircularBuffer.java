/*
 * Base ring buffer over an array that subclasses supply through getBuffer, so one set of
 * System.arraycopy logic serves both byte and short storage. write appends data, and when the
 * buffer is full it moves readPos past the overwritten elements so the oldest data is dropped.
 * read copies up to the requested count in one or two chunks around the wrap point. When typed is
 * set, each write tags its span in ranges, and each read removes those tags and reports one type
 * through a wrapper. clear, available, read and write all synchronize on the instance.
 */
package com.eldalix.ttm.backend.common.audio.utils;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implements an audio buffer, can be generic array.
 */
public abstract class AbstractCircularBuffer {
	// ================================================================================================================
	// [Constants]
	// ================================================================================================================
	public static final LogLevel logLevel = LogLevel.info;
	public static final Logger logger = TMLog.getLogger(AbstractCircularBuffer.class, AbstractCircularBuffer.logLevel.level);
	// ================================================================================================================
	// [Fields]
	// ================================================================================================================

	public final int bufferSize;
	/**
	 * Set only by the typed subclasses; read and write check it against the wrapper or data type
	 * they are given.
	 */
	public boolean typed = false;
	public final RangeContainer ranges = new RangeContainer();
	/**
	 * readPos equal to writePos means empty, so a write that reaches readPos pushes it one slot
	 * beyond the written end. After a read that ends exactly at the array end, readPos can sit at
	 * bufferSize; the next read treats that as a zero-length first part.
	 */
	public volatile int readPos;

	public volatile int writePos;

	// ================================================================================================================
	// [Constructors]
	// ================================================================================================================

	public AbstractCircularBuffer(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	// ================================================================================================================
	// [Methods]
	// ================================================================================================================

	public synchronized void clear() {
		if (logLevel.isVerbose()) {
			logger.fine("clear");
		}
		readPos = 0;
		writePos = 0;
	}

	// How much data is ready to read
	public synchronized int available() {
		if (readPos <= writePos) {
			return writePos - readPos;
		} else {
			// Wrapped case: with bufferSize 8, readPos 6 and writePos 2, available is 8 - (6 - 2)
			// = 4, covering elements 6, 7, 0 and 1.
			return bufferSize - (readPos - writePos);
		}
	}

	// Is buffer empty
	public synchronized boolean isEmpty() {
		return available() == 0;
	}

	public abstract Object getBuffer();

	/**
	 * @param requestedLen how much data should be read
	 * @return - number of read data (<= requestedLen)
	 */
	public synchronized int read(Object outputBuffer, int offset, int requestedLen, @Nullable RangeContainer.DataTypeWrapper outReadDataTypeWrapper) {
		boolean hasDataTypeWrapper = outReadDataTypeWrapper != null;
		// Typed buffers need a wrapper, and untyped ones must be given null.
		Preconditions.checkState((typed && hasDataTypeWrapper) || (!typed && !hasDataTypeWrapper), "Invalid buffer configuration");

		if (requestedLen >= bufferSize) {
			logger.warning("Cannot read more data than buffer bufferSize (buffer size: " + bufferSize + ", requested: " + requestedLen + ")");
		}

		int inBufferLen = available();
		int dataLengthToRead = Math.min(inBufferLen, requestedLen);
		// Counts the elements before the wrap point: with bufferSize 8, readPos 6 and 5 to read,
		// the first part is 2 and the remaining 3 come from index 0.
		int dataLengthToReadFirstPart = Math.min(bufferSize - readPos, dataLengthToRead);
		// The value is negative only if readPos exceeds bufferSize; it is logged and reported, but
		// the method carries on.
		if (dataLengthToReadFirstPart < 0) {
			logger.severe("Wrong data len for first part: dataLengthToReadFirstPart: " + dataLengthToReadFirstPart
					+ ", offset: " + offset + " requestedLen: " + requestedLen + ", inBufferLen: "
					+ inBufferLen + ", dataLengthToRead: " + dataLengthToRead + ", bufferSize: " + bufferSize + ", readPosition: " + readPos);
			CrashlyticsLogger.logException(new ArrayIndexOutOfBoundsException("DataLengthToReadFirstPart is < 0"));
		}
		System.arraycopy(getBuffer(), readPos, outputBuffer, offset, dataLengthToReadFirstPart);
		RangeContainer.DataType secondTypeMarker = null;
		RangeContainer.DataType firstTypeMarker = null;
		if (outReadDataTypeWrapper != null && typed) {
			firstTypeMarker = ranges.removeAndGetType(readPos, dataLengthToReadFirstPart);
		}
		readPos += dataLengthToReadFirstPart;

		// If we haven't read whole data
		if (dataLengthToRead > dataLengthToReadFirstPart) {
			int dataLengthToReadSecondPart = dataLengthToRead - dataLengthToReadFirstPart;
			System.arraycopy(getBuffer(), 0, outputBuffer, offset + dataLengthToReadFirstPart, dataLengthToReadSecondPart);

			// Read type of second part if needed
			if (outReadDataTypeWrapper != null && typed) {
				secondTypeMarker = ranges.removeAndGetType(0, dataLengthToReadSecondPart);
			}
			readPos = dataLengthToReadSecondPart;
		}
		if (outReadDataTypeWrapper != null && typed) {
			// The first chunk's type wins unless a second chunk exists and the first type is not
			// marked wholeRange. A zero-length first chunk at the array end yields UNTYPED, so the
			// second chunk's type is used.
			outReadDataTypeWrapper.type = secondTypeMarker != null && ! firstTypeMarker.wholeRange ? secondTypeMarker : firstTypeMarker;
		}
		if (logLevel.isVerbose()) {
			logger.fine("read: " + dataLengthToRead + " (wants: " + requestedLen + ")");
		}
		return dataLengthToRead;
	}

	public synchronized void write(Object inputBuffer, int inputBufferLen, @Nonnull RangeContainer.DataType dataType) {
		if (logLevel.isVerbose()) {
			logger.finest("write: " + inputBufferLen);
		}
		Preconditions.checkState((typed && dataType != RangeContainer.UNTYPED)
						|| (!typed && dataType == RangeContainer.UNTYPED),
				"Invalid buffer configuration");
		// A single write may not exceed the capacity, so at most one wrap is needed.
		Preconditions.checkState(inputBufferLen <= bufferSize, "Cannot write more data than buffer bufferSize");

		int leftInBuffer = bufferSize - writePos;
		int dataLengthInFirstPart = Math.min(inputBufferLen, leftInBuffer);
		// Overwrite data if necessary
		if (readPos > writePos && readPos <= writePos + dataLengthInFirstPart) {
			// readPos moves one past the newly written end. For example, with bufferSize 8,
			// readPos 5 and writePos 3, writing 4 gives min(8, 8) = 8, which wraps to 0, and the
			// type tags of the skipped slots are removed.
			int newReadPos = Math.min(writePos + dataLengthInFirstPart + 1, bufferSize);

			if (typed) {
				ranges.removeAndGetType(readPos, newReadPos - readPos);
			}
			readPos = newReadPos % bufferSize;
		}

		// Write to first part
		System.arraycopy(inputBuffer, 0, getBuffer(), writePos, dataLengthInFirstPart);
		if (typed) {
			ranges.setType(writePos, dataLengthInFirstPart, dataType);
		}
		writePos += dataLengthInFirstPart;

		// Write to second part if required
		if (dataLengthInFirstPart < inputBufferLen) {

			int dataLengthInSecondPart = inputBufferLen - dataLengthInFirstPart;
			// Overwrite data if necessary
			if (dataLengthInSecondPart >= readPos) {
				// The same rule applies after the wrap: with bufferSize 8, writePos 6 and readPos
				// 2, writing 5 puts 3 at the start, so readPos becomes 4.
				readPos = (dataLengthInSecondPart + 1) % bufferSize;
			}

			System.arraycopy(inputBuffer, dataLengthInFirstPart, getBuffer(), 0, dataLengthInSecondPart);
			if (typed) {
				ranges.setType(0, dataLengthInSecondPart, dataType);
			}
			writePos = dataLengthInSecondPart;
		}
	}

}
