/*
 * Lists three stop styles: polite stop, fade-out and forced stop.
 */
package com.eldalix.ttm.backend.common.audio;

public enum StopMethod {
    POLITE_STOP,
    FADEOUT,
    FORCE_STOP;
}
