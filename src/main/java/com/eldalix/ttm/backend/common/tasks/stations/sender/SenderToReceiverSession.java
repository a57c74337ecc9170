package com.eldalix.ttm.backend.common.tasks.stations.sender;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractConnectedSession;

import java.util.List;

import javax.annotation.Nonnull;

import pb.PbComm;

/**
 * Session of a sender station with one connected receiver. It only narrows the station type
 * parameter.
 */
public abstract class SenderToReceiverSession<T extends SenderStation> extends AbstractConnectedSession<T> {

    public SenderToReceiverSession(T station, @Nonnull Jid remoteJid, @Nonnull PbComm.DataBuildInformation buildInformation, List<PbComm.SupportedFeaturesType> supportedFeatures) {
        super(station, remoteJid, buildInformation, supportedFeatures);
    }
}
