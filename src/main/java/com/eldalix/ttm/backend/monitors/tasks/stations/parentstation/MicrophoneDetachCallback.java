/*
 * Handles the audio manager's result for the push-to-talk microphone, where a null exception means
 * success. Type 0 handles a detach and any other type an attach, and either way the given callback
 * receives the same exception. A successful attach starts the volume producer and a failed one
 * clears the talking flag. A detach always clears the encoding buffer.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.audio.SimpleAudioManagerCallback;
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.common.core.callbacks.Callbacks;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;

public final class MicrophoneDetachCallback implements SimpleAudioManagerCallback {
    public final int type;
    public final PushToTalkFunctionality functionality;
    public final ErrorCallback callback;

    public MicrophoneDetachCallback(PushToTalkFunctionality functionality, ErrorCallback callback, int type) {
        this.type = type;
        this.functionality = functionality;
        this.callback = callback;
    }

    @Override
    public void onError(Exception e) {
        switch (type) {
            default:
                // microphone attached
                if (e != null) {
                    PushToTalkFunctionality.logger.severe("Cannot attach microphone! " + e);
                    // Resetting talking keeps the functionality from staying in the talking state
                    // after the microphone could not be attached.
                    functionality.talking = false;
                } else {
                    PushToTalkFunctionality.logger.severe("attachMicrophone");
                    functionality.volumeProducer.start();

                    AnalyticsEventLogger.getInstance().logEvent("feature_microphone_started");
                }

                Callbacks.call(callback, e);
                break;

            case 0:
                // microphone detached
                if (e != null) {
                    PushToTalkFunctionality.logger.severe("Cannot Detach microphone! " + e);
                }
                PushToTalkFunctionality.logger.severe("detachMicrophone");
                // The callback is told before the buffer is cleared, and the buffer is cleared
                // even when the detach failed.
                Callbacks.call(callback, e);
                functionality.encodingBuffer.buffer.clear();
                break;
        }
    }
}
