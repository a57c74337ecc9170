package audiomanager;

import com.eldalix.ttm.backend.common.audio.AudioManager;
import com.eldalix.ttm.backend.common.audio.SimpleAudioManagerCallback;

import javax.annotation.Nullable;

/**
 * The end of an AudioManager's output channel removal: the caller's completion, if any, gets the
 * result.
 */
public final class OutputChannelDisposeCompletion implements SimpleAudioManagerCallback {
    public final AudioManager manager;
    @Nullable
    public final SimpleAudioManagerCallback completion;

    public OutputChannelDisposeCompletion(AudioManager manager, @Nullable SimpleAudioManagerCallback completion) {
        this.manager = manager;
        this.completion = completion;
    }

    @Override
    public void onError(Exception e) {
        if (completion != null) {
            completion.onError(e);
        }
    }
}
