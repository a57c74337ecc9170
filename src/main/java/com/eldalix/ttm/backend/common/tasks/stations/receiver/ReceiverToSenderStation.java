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
}
