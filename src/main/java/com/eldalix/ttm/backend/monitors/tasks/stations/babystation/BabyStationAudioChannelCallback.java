package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.audio.AudioTypes;
import com.eldalix.ttm.backend.common.audio.SimpleAudioManagerCallback;
import com.eldalix.ttm.backend.common.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractConnectedSession;

import java.util.logging.Logger;

/**
 * Bound to one session. The type picks which listener event call reports for that session.
 */
public final class BabyStationAudioChannelCallback implements SafeListener.SafeListenerCallback, SimpleAudioManagerCallback, CompressedAudioBuffersForPacket.CompressedAudioListener {
    public final int type;
    public final BabyToParentSession session;

    public BabyStationAudioChannelCallback(BabyToParentSession babyToParentSession, int i) {
        this.type = i;
        this.session = babyToParentSession;
    }

    @Override
    public final void call(Object obj) {
        int i = this.type;
        BabyToParentSession babyToParentSession = this.session;
        // Type 0 reports the session as ended, type 2 as started, and any other type as paused.
        // obj must be a BabyStationListener.
        switch (i) {
            case 0: {
                BabyStationListener babyStationListener = (BabyStationListener) obj;
                LogLevel logLevel = BabyStation.LOG_LEVEL;
                babyStationListener.onSessionEnded(babyToParentSession);
                break;
            }
            case 2: {
                BabyStationListener babyStationListener2 = (BabyStationListener) obj;
                LogLevel logLevel2 = BabyStation.LOG_LEVEL;
                babyStationListener2.onSessionStarted(babyToParentSession);
                break;
            }
            default: {
                BabyStationListener babyStationListener3 = (BabyStationListener) obj;
                LogLevel logLevel3 = BabyToParentSession.logLevel;
                babyToParentSession.getClass();
                babyStationListener3.onSessionPaused(babyToParentSession);
                break;
            }
        }
    }

    @Override
    public final void onAudioPacket(byte[] bArr, boolean z, RangeContainer.DataType dataType) {
        LogLevel logLevel = BabyToParentSession.logLevel;
        AbstractConnectedSession connectedSession = this.session;
        connectedSession.getClass();
        connectedSession.sendMessage(new CommonMessages.AudioPacket(bArr, z, dataType == AudioTypes.HEADER_DATA));
    }

    @Override
    public final void onError(Exception exc) {
        Logger logger = BabyStation.LOGGER;
        if (exc != null) {
            logger.severe("Cannot add audio channel to BS! " + exc);
        } else if (BabyStation.LOG_LEVEL.isEnabled()) {
            logger.fine("Added new audio channel to " + this.session);
        }
    }
}
