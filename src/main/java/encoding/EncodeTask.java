package encoding;

import com.eldalix.ttm.backend.common.audio.AudioInputEncodingBuffer;

/**
 * An encode pass of an AudioInputEncodingBuffer, run on its executor (force: the last frame is
 * finished).
 */
public final class EncodeTask implements Runnable {
    public final AudioInputEncodingBuffer buffer;
    public final boolean force;

    public EncodeTask(AudioInputEncodingBuffer buffer, boolean force) {
        this.buffer = buffer;
        this.force = force;
    }

    @Override
    public void run() {
        buffer.encode(force);
    }
}
