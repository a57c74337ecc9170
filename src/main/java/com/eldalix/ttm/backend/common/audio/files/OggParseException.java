package com.eldalix.ttm.backend.common.audio.files;

/**
 * An Ogg Opus file (or one of its header packets) that cannot be parsed.
 */
public class OggParseException extends Exception {

    public OggParseException(String message) {
        super(message);
    }
}
