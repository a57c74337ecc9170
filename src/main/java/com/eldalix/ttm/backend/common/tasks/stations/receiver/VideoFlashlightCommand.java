package com.eldalix.ttm.backend.common.tasks.stations.receiver;

import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;

/**
 * A change of the baby station's video flashlight asked by this station: the message to send, and
 * its kind (2: a new intensity, as the flashlight's brightness slider sends it).
 */
public final class VideoFlashlightCommand {
    public final CommonMessages.SetVideoFlashlightMessage message;
    public final int kind;

    public VideoFlashlightCommand(CommonMessages.SetVideoFlashlightMessage message, int kind) {
        this.message = message;
        this.kind = kind;
    }
}
