/*
 * Declares an empty interface with no methods, usable only as a type.
 */
package com.eldalix.ttm.backend.app.audio;

public interface AudioNoiseDetector {
}
