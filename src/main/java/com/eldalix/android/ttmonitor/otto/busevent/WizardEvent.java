/*
 * Carries a wizard action code plus at most one of a pairing device or pairing code info,
 * depending on the constructor used, and leaves the other null. The nested ChangeSoftInputMode
 * holds a soft input mode that defaults to adjust-nothing and is separate from these fields.
 */
package com.eldalix.android.ttmonitor.otto.busevent;

import android.view.WindowManager;

import com.eldalix.ttm.backend.common.tasks.pairing.AutoPairingDevice;
import com.eldalix.ttm.backend.common.tasks.xmpp.PairingCodeInfo;

public class WizardEvent extends BusEvent {
    public int action;
    public AutoPairingDevice pairingDevice;
    public PairingCodeInfo pairingCodeInfo;

    public WizardEvent(int action) {
        this.action = action;
    }

    public WizardEvent(int action, AutoPairingDevice pairingDevice) {
        this.action = action;
        this.pairingDevice = pairingDevice;
    }

    public WizardEvent(int action, PairingCodeInfo pairingCodeInfo) {
        this.action = action;
        this.pairingCodeInfo = pairingCodeInfo;
    }

    public static class ChangeSoftInputMode {
        public int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
    }
}
