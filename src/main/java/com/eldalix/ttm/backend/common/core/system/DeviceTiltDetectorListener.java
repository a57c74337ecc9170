/*
 * Receives tilt state changes; the state argument is declared non-null.
 */
package com.eldalix.ttm.backend.common.core.system;

import javax.annotation.Nonnull;

public interface DeviceTiltDetectorListener {

    void onTiltStateChanged(@Nonnull DeviceTiltState tiltState);
}
