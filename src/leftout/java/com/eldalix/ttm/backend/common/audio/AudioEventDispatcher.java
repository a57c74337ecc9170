/*
 * Routes audio callbacks to a target object, and the int type chooses how that target is cast and
 * which branch runs. Encoded data always goes to a SenderStationAudioSource's listener. Errors
 * either end an OggPlayer's playback (type 3) or close an OggRecorder's output file. Events send a
 * finished recording result, an Exception or an interruption reason to listeners. A type that does
 * not match the target's class fails with ClassCastException only when the callback fires.
 */
package com.eldalix.ttm.backend.common.audio;

import com.eldalix.ttm.backend.common.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

public final class AudioEventDispatcher
implements MulticastListener.MulticastListenerCallback,
SafeListener.SafeListenerCallback,
SimpleAudioManagerCallback,
EncodedDataProcessor {
    /**
     * Selects the branch in onError and onEvent, so a constructor call must pair it with a target
     * of the matching class.
     */
    public final int type;
    public final Object target;

    public AudioEventDispatcher(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onEncodedData(byte[] data, int length, boolean isLast, RangeContainer.DataType dataType) {
        // This cast ignores type. A null listener drops the data silently, and the arguments are
        // passed on in a different order: length, dataType, isLast, data.
        SenderStationAudioSourceListener listener = ((SenderStationAudioSource) this.target).listener;
        if (listener != null) {
            listener.onEncodedData(length, dataType, isLast, data);
        }
    }

    @Override
    public final void onError(Exception exception) {
        int type = this.type;
        Object target = this.target;
        // Type 3 treats target as an OggPlayer, and every other value treats it as an OggRecorder.
        switch (type) {
            case 3: {
                OggPlayer player = (OggPlayer) target;
                player.finishPlayback();
                return;
            }
            default: {
                OggRecorder recorder = (OggRecorder) target;
                MainThreadListener<OggRecorder.AudioFileRecorderListener> listeners = recorder.listeners;
                // Order matters: buffered samples are flushed before the writer finishes and the
                // file is closed. A failure in any step skips the rest, except that the file is
                // still closed, and dispatches the other event instead.
                boolean closeAttempted = false;
                try {
                    recorder.encodingBuffer.flush();
                    recorder.oggWriter.finish();
                    closeAttempted = true;
                    recorder.fileHandler.closeFile(recorder.outputFile);
                    // Runs only when flush, finish and close all succeed, sending the event built
                    // with 4; the catch sends the one built with 5 instead.
                    listeners.dispatch(new androidx.camera.core.processing.i_2(4));
                }
                catch (Exception e) {
                    OggRecorder.LOGGER.severe("OGG file writer close" + e);
                    CrashlyticsLogger.logException(e);
                    // closeAttempted is set just before closeFile, so a failing closeFile is not
                    // retried here, and only a flush or finish failure leads to this second close.
                    if (!closeAttempted) {
                        try {
                            recorder.fileHandler.closeFile(recorder.outputFile);
                        }
                        catch (Exception closeException) {
                            CrashlyticsLogger.logException(closeException);
                        }
                    }
                    listeners.dispatch(new androidx.camera.core.processing.i_2(5));
                }
                return;
            }
        }
    }

    @Override
    public final void onEvent(Object object) {
        int type = this.type;
        Object target = this.target;
        // Types other than 0 and 1 report the recorder's result, and type 1 passes target on as
        // the Exception. Type 0 leaves the switch for the interruption branch below.
        switch (type) {
            default: {
                OggRecorder.EncodedDataHandler handler = (OggRecorder.EncodedDataHandler) target;
                ((OggRecorder.AudioFileRecorderListener) object).onRecordingFinished(handler.recorder.recordingResult);
                return;
            }
            case 1: {
                Exception exception = (Exception) target;
                ((AudioManagerListener) object).onError(exception);
                return;
            }
            case 0:
        }
        // Only type 0 gets here.
        AudioInterruptionReason reason = (AudioInterruptionReason) target;
        ((AudioManagerListener) object).onInterrupted(reason);
    }
}
