/*
 * Names the WebRTC data channels; toString returns the channel label string rather than the
 * constant name.
 */
package com.eldalix.ttm.backend.common.comm.messages;

public enum ChannelName {
    COMM("CommChannel"),
    AUDIO("AudioDataChannel"),
    VIDEO("VideoDataChannel");

    private final String strChannelType;

    ChannelName(String value) {
        this.strChannelType = value;
    }

    @Override
    public String toString() {
        return strChannelType;
    }
}
