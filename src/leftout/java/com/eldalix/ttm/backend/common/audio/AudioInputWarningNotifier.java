/*
 * Relays an input warning to AudioManagerListener instances. Type 0 reports that the stored
 * warning type started, and any other type reports that the warning ended, without using
 * warningType.
 */
package com.eldalix.ttm.backend.common.audio;

import com.eldalix.ttm.backend.common.audio.utils.AudioInputWarning;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;

public final class AudioInputWarningNotifier
implements MulticastListener.MulticastListenerCallback {
    public final int type;
    public final AudioInputWarning.AudioInputWarningType warningType;

    public AudioInputWarningNotifier(AudioInputWarning.AudioInputWarningType warningType, int type) {
        this.type = type;
        this.warningType = warningType;
    }

    @Override
    public final void onEvent(Object object) {
        int type = this.type;
        AudioInputWarning.AudioInputWarningType warningType = this.warningType;
        // Type 0 falls out of the switch to the start notification, the only place the stored
        // warning type is read.
        switch (type) {
            default: {
                ((AudioManagerListener) object).onAudioInputWarningEnded();
                return;
            }
            case 0:
        }
        ((AudioManagerListener) object).onAudioInputWarning(warningType);
    }
}
