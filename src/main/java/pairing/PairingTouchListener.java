package pairing;

import android.view.MotionEvent;
import android.view.View;

import com.eldalix.android.ttmonitor.view.EnterPairingCodeView;

/**
 * Touch listener that lets touches through for kind 0 and consumes them for any other kind.
 */
public final class PairingTouchListener implements View.OnTouchListener {

    public final int kind;

    public PairingTouchListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            // Returning false leaves the touch unconsumed so other handlers still receive it; kind
            // 1 and every unknown kind consume it instead.
            case 0:
                return false;
            case 1:
            default:
                // Reading the static field makes sure EnterPairingCodeView is initialized.
                int i = EnterPairingCodeView.initMarker;
                return true;
        }
    }
}
