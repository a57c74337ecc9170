/*
 * One object fills three listener roles for a single parent session. As a SafeListener callback,
 * it tells a station listener that the session ended, started or paused, depending on type. As a
 * compressed-audio listener, it wraps each audio packet in a message sent to that session. As an
 * audio-manager callback, it logs whether adding an audio channel failed or succeeded. Only call
 * reads type.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.audio.AudioTypes;
import com.eldalix.ttm.backend.common.audio.SimpleAudioManagerCallback;
import com.eldalix.ttm.backend.common.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractConnectedSession;

import java.util.logging.Logger;

public final class BabyStationAudioChannelCallback implements SafeListener.SafeListenerCallback, SimpleAudioManagerCallback, CompressedAudioBuffersForPacket.CompressedAudioListener {
    /**
     * Only call reads this: 0 means ended, 2 means started, and any other value means paused.
     */
    public final int type;
    public final BabyToParentSession session;

    public BabyStationAudioChannelCallback(BabyToParentSession session, int type) {
        this.type = type;
        this.session = session;
    }

    @Override
    public final void call(Object obj) {
        // Type 0 reports the session as ended, type 2 as started, and any other type as paused.
        // obj must be a BabyStationListener.
        switch (type) {
            case 0: {
                BabyStationListener babyStationListener = (BabyStationListener) obj;
                babyStationListener.onSessionEnded(session);
                break;
            }
            case 2: {
                BabyStationListener babyStationListener = (BabyStationListener) obj;
                babyStationListener.onSessionStarted(session);
                break;
            }
            default: {
                BabyStationListener babyStationListener = (BabyStationListener) obj;
                session.getClass();
                babyStationListener.onSessionPaused(session);
                break;
            }
        }
    }

    @Override
    public final void onAudioPacket(byte[] data, boolean flush, RangeContainer.DataType dataType) {
        // The header flag in the message is true only when dataType equals AudioTypes.HEADER_DATA,
        // while flush is passed through as given.
        AbstractConnectedSession connectedSession = this.session;
        // getClass dereferences the session, so a null session throws here before any message is
        // built.
        connectedSession.getClass();
        connectedSession.sendMessage(new CommonMessages.AudioPacket(data, flush, dataType == AudioTypes.HEADER_DATA));
    }

    @Override
    public final void onError(Exception exc) {
        Logger logger = BabyStation.LOGGER;
        // A non-null exception means the channel could not be added and is always logged at
        // severe. Null means success, logged at fine only when the station's log level enables it.
        if (exc != null) {
            logger.severe("Cannot add audio channel to BS! " + exc);
        } else if (BabyStation.LOG_LEVEL.isEnabled()) {
            logger.fine("Added new audio channel to " + this.session);
        }
    }
}
