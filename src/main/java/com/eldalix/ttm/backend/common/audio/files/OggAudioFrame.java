package com.eldalix.ttm.backend.common.audio.files;

/**
 * An audio page: it carries a granule position counted on from the previous page's end.
 */
public class OggAudioFrame extends OggFrameOut {

    public OggAudioFrame(int pageSequence, long baseGranule) {
        super(pageSequence);
        this.baseGranule = baseGranule;
        this.hasGranulePosition = true;
    }
}
