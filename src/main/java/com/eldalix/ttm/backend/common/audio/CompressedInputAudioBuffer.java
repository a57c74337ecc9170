/*
 * Groups the state of one compressed input stream: a 20480-byte circular buffer that records a
 * data type with its bytes, a pending-byte count, a sample rate that starts at 48000, and a
 * listener handed each chunk with its finished flag and data type.
 */
package com.eldalix.ttm.backend.common.audio;

import com.eldalix.ttm.backend.common.audio.utils.CircularByteBufferWithDataTypes;
import com.eldalix.ttm.backend.common.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.logging.Logger;

public class CompressedInputAudioBuffer implements ManualRelease {
    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(CompressedInputAudioBuffer.class, logLevel.level);

    public final CircularByteBufferWithDataTypes buffer = new CircularByteBufferWithDataTypes(20480);

    public int pendingBytes = 0;
    public int sampleRate = 48000;
    public final Object lock = new Object();
    public CompressedBufferListener listener;

    public interface CompressedBufferListener {
        void onData(byte []data, boolean finished, RangeContainer.DataType dataType);
    }

    @Override
    public void release() {
        // Clearing the listener under lock orders the change with any other code that synchronizes
        // on the same object.
        synchronized (lock) {
            listener = null;
        }
    }
}
