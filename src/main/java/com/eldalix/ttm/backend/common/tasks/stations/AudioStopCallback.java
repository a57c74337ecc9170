/*
 * Tells a SenderAudioListener that audio resumed; the instance must be that listener type.
 */
package com.eldalix.ttm.backend.common.tasks.stations;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

public final class AudioStopCallback implements SafeListener.SafeListenerCallback {
    @Override
    public void call(final Object instance) { ((SenderAudioListener)instance).onAudioResumed(); }
}
