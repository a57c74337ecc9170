package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.messages.AbstractMessage;

/**
 * This object is responsible for communication between platform specific implementation (Android, iOS) and
 * backend controllers.
 */
public interface BabyStationCommunicationProvider {

    /**
     * Sends the message to every connected station.
     */
    void sendMessageToAll(AbstractMessage abstractMessage);

    /**
     * Sends the message only to the station addressed by jid.
     */
    void sendMessage(AbstractMessage abstractMessage, Jid jid);
}
