// Stand-in for com.score.rahasak.utils.OpusError of the rahasak Opus JNI library, which no
// registry serves. Written from its callers (AndroidDefaultEncoder catches it around encoding);
// it carries the failure reported by the Concentus codec behind the stand-in.
package com.score.rahasak.utils;

public class OpusError extends RuntimeException {

    public OpusError(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
