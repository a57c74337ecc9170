package adapters;

import com.eldalix.ttm.backend.common.core.system.DeviceVibrator;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;

/**
 * The device vibrator's focus listener: a focus change updates the vibration (it runs only in the
 * background).
 */
public final class VibratorFocusListener implements AppFocus.FocusStateListener {
    public final DeviceVibrator vibrator;

    public VibratorFocusListener(DeviceVibrator vibrator) {
        this.vibrator = vibrator;
    }

    @Override
    public void onFocusStateChanged(AppFocus.State state) {
        vibrator.updateVibration();
    }
}
