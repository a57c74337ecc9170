package com.eldalix.ttm.backend.common.audio.files;

/**
 * Base of the parsed Ogg Opus header packets (OpusHead, OpusTags).
 */
public abstract class AbstractOggPacket {
}
