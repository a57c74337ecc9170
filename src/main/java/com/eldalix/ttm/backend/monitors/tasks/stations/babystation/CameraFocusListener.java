/*
 * Adjusts screen dimming and camera hardware when the app focus state changes, matched by enum
 * ordinal: 0 starts dimming and wakes a sleeping camera, 2 only starts dimming, 1 and 3 stop
 * dimming, and any other state is ignored.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;

public final class CameraFocusListener implements AppFocus.FocusStateListener {

    public final CameraAndDisplay display;

    public CameraFocusListener(CameraAndDisplay display) {
        this.display = display;
    }

    @Override
    public void onFocusStateChanged(AppFocus.State state) {
        // Focus states are matched by their declaration order in AppFocus.State.
        int ordinal = state.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    display.startScreenDimmingIfNeeded(27000L);
                    return;
                }
                if (ordinal != 3) {
                    return;
                }
            }
            display.stopScreenDimming();
        } else {
            display.startScreenDimmingIfNeeded(27000L);
            if (display.cameraManager.cameraState == CameraState.SLEEPING) {
                // Video hardware is restarted only from SLEEPING, with null as its argument.
                display.startVideoHardware(null);
            }
        }
    }
}
