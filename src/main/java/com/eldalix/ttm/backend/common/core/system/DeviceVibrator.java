/*
 * Runs platform vibration only while the app is in the background, vibrationEnabled is true and
 * the supplied condition reports enabled. updateVibration re-checks those three inputs and starts
 * or stops the platform vibrator to match. A VibratorFocusListener bound to this vibrator is
 * registered with AppFocus, and release unregisters it and stops any running vibration.
 */
package com.eldalix.ttm.backend.common.core.system;

import adapters.VibratorFocusListener;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

public class DeviceVibrator implements ManualRelease {

    public final DeviceVibratorPlatformInbound platformInbound;
    public boolean vibrationEnabled;
    public final AppFocus.FocusStateListener focusListener;

    public Optional<VibratorEnabledCondition> condition = Optional.empty();

    public DeviceVibrator(VibratorEnabledCondition condition) {
        CommonPlatformClasses classes = CommonPlatformClasses.getInstance();
        Objects.requireNonNull(classes);
        DeviceVibratorPlatformInbound inbound;
        try {
            inbound = classes.deviceVibratorClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        platformInbound = inbound;
        // Starts false, so nothing vibrates until a caller sets it true and calls updateVibration.
        vibrationEnabled = false;
        focusListener = new VibratorFocusListener(this);

        // Optional.of throws a NullPointerException for a null condition.
        this.condition = Optional.of(condition);

        AppFocus.getInstance().focusStateListeners.addListener(focusListener);
    }

    public interface VibratorEnabledCondition {
        boolean isEnabled();
    }

    public final void updateVibration() {
        // The lambda below cannot assign a local, so the result goes through this holder; with no
        // condition it stays false.
        AtomicBoolean conditionRef = new AtomicBoolean(false);

        condition.ifPresent(p -> conditionRef.set(p.isEnabled()));

        if (vibrationEnabled && AppFocus.getInstance().state == AppFocus.State.BACKGROUND) {

            if (conditionRef.get()) {
                // The isRunning checks avoid repeated start or stop calls: with all inputs true
                // and the vibrator already running, another call does nothing.
                if (!platformInbound.isRunning()) {
                    platformInbound.start();
                }
            } else {
                if (platformInbound.isRunning()) {
                    platformInbound.stop();
                }
            }

        } else {

            if (platformInbound.isRunning()) {
                platformInbound.stop();
            }
        }
    }

    /** updateVibration under the name the parent session calls. */
    public final void update() {
        updateVibration();
    }

  @Override
  public void release() {
    AppFocus.getInstance().focusStateListeners.removeListener(focusListener);
    // Forcing vibrationEnabled false makes updateVibration take its stop branch.
    if (platformInbound.isRunning()) {
      vibrationEnabled = false;
      updateVibration();
    }

    condition = Optional.empty();
  }
}
