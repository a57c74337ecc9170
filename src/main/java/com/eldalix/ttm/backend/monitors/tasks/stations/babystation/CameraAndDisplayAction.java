/*
 * Carries one CameraAndDisplay and a mode, and when accepted with a provider it performs one
 * display step. The steps are broadcasting the camera state, driving the interruption timer,
 * re-evaluating the dim timer, or reacting to the station's connection state. The mode chooses
 * both the step and the provider type it expects.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.utils.OptionalValue;

public final class CameraAndDisplayAction implements OptionalValue.Action {
    /**
     * Mode 0 expects a BabyStationCommunicationProvider; modes 1, 2 and any other value expect a
     * BabyStationStateProvider.
     */
    public final int mode;
    public final CameraAndDisplay display;

    public CameraAndDisplayAction(CameraAndDisplay display, int mode) {
        this.mode = mode;
        this.display = display;
    }

    @Override
    public final void accept(Object parent) {
        switch(mode) {
            case 0: {
                BabyStationCommunicationProvider provider = (BabyStationCommunicationProvider) parent;
                provider.sendMessageToAll(display.getCameraState());
                break;
            }

            case 1: {
                CameraAndDisplay.BabyStationStateProvider provider = (CameraAndDisplay.BabyStationStateProvider) parent;
                // Only a running camera is affected. A disconnected station starts the
                // interruption timer with 30000, a connected one stops it, and other camera states
                // leave the timer untouched.
                if (display.cameraManager.cameraState == CameraState.RUNNING) {
                    if (!provider.isStationConnected()) {
                        display.interruptionTimer.start(30000L, 0L, null);
                    } else {
                        display.interruptionTimer.stop();
                    }
                }
                break;
            }

            case 2: {
                CameraAndDisplay.BabyStationStateProvider provider = (CameraAndDisplay.BabyStationStateProvider) parent;
                // The dim countdown is armed only when dimming is available, the screen is not
                // already dimmed and the provider's state allows it.
                // Otherwise the timer stops and the dim flag clears. While interrupted, nothing is
                // armed.
                if (display.dimAvailable && !display.screenDimmed && display.isDimmingAllowed()) {
                    if (!display.interrupted) {
                        display.dimTimer.start(27000L, 3000L, 0L);
                    }
                } else {
                    display.dimTimer.stop();
                    display.screenDimmed = false;
                }
                break;
            }

            // Any mode other than 0, 1 or 2 ends up here. When connected, the interruption timer
            // stops and a sleeping camera has its video hardware started with no callback. In
            // every other case only the screen dimming is re-evaluated.
            default: {
                CameraAndDisplay.BabyStationStateProvider provider = (CameraAndDisplay.BabyStationStateProvider) parent;
                if (provider.isStationConnected()) {
                    display.interruptionTimer.stop();
                    if (display.cameraManager.cameraState == CameraState.SLEEPING) {
                        display.startVideoHardware(null);
                    } else {
                        display.updateScreenDimming();
                    }
                } else {
                    display.updateScreenDimming();
                }
            }
        }
    }
}
