package audiomanager;

import com.eldalix.ttm.backend.common.audio.AudioManager;
import com.eldalix.ttm.backend.common.audio.InputAudioSource;
import com.eldalix.ttm.backend.common.audio.MicrophoneConnectionNotifier;
import com.eldalix.ttm.backend.common.audio.SimpleAudioManagerCallback;

import javax.annotation.Nullable;

/**
 * The end of an AudioManager's microphone change for one source. Kind 1 (attach): once attached,
 * the source receives samples and the microphone listeners hear it. Kind 0 (detach): they hear the
 * source is gone. Then the caller's callback, if any, gets the result.
 */
public final class MicrophoneCompletion implements SimpleAudioManagerCallback {
    public final AudioManager manager;
    public final InputAudioSource source;
    @Nullable
    public final SimpleAudioManagerCallback callback;
    public final int kind;

    public MicrophoneCompletion(AudioManager manager, InputAudioSource source, @Nullable SimpleAudioManagerCallback callback, int kind) {
        this.manager = manager;
        this.source = source;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void onError(Exception e) {
        if (kind == 1) {
            if (e == null) {
                manager.inputSources.addIfAbsent(source);
                manager.microphoneListeners.dispatch(new MicrophoneConnectionNotifier(source, 0));
            }
        } else {
            manager.microphoneListeners.dispatch(new MicrophoneConnectionNotifier(source, 1));
        }
        if (callback != null) {
            callback.onError(e);
        }
    }
}
