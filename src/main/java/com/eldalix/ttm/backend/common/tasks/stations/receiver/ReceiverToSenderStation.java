package com.eldalix.ttm.backend.common.tasks.stations.receiver;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractConnectedSession;

import java.util.List;

import javax.annotation.Nonnull;

import pb.PbComm;

/**
 * Session of a receiver station with one connected sender. It only narrows the station type
 * parameter.
 */
public abstract class ReceiverToSenderStation<T extends ReceiverStation> extends AbstractConnectedSession<T> {

    public ReceiverToSenderStation(T station, @Nonnull Jid remoteJid, @Nonnull PbComm.DataBuildInformation buildInformation, List<PbComm.SupportedFeaturesType> supportedFeatures) {
        super(station, remoteJid, buildInformation, supportedFeatures);
    }

    /**
     * Called when the WebRTC data channels to the sender open or close.
     */
    public abstract void onWebRtcConnectionChanged(boolean isConnected);

    @Override
    public void onDataChannelsChanged(boolean opened) {
        onWebRtcConnectionChanged(opened);
    }

    @Override
    public void onConnectionChanged(boolean hasCloudChannel) {
        // The receiver follows the data channels (onDataChannelsChanged), not the cloud channel.
    }
}
