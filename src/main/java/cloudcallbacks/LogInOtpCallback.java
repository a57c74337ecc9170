package cloudcallbacks;

import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingDevice;
import com.eldalix.ttm.backend.common.tasks.pairing.PairingRequestSender;
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType;

import javax.annotation.Nullable;

import pairinglambdas.PairingRefusedNotifier;
import pairinglambdas.PairingAcceptedNotifier;

/**
 * The end of a pairing sender's login with the family's OTP: a failed login is reported as FAILED,
 * once logged in the pairing is reported as done.
 */
public final class LogInOtpCallback implements ErrorCallback {
    public final PairingRequestSender sender;
    public final DeviceType deviceType;
    public final CommonMessages.RequestPairingResponseMessage message;
    public final PairingDevice pairingDevice;

    public LogInOtpCallback(PairingRequestSender sender, DeviceType deviceType, CommonMessages.RequestPairingResponseMessage message, PairingDevice pairingDevice) {
        this.sender = sender;
        this.deviceType = deviceType;
        this.message = message;
        this.pairingDevice = pairingDevice;
    }

    @Override
    public void onError(@Nullable Exception e) {
        if (e != null) {
            sender.listeners.notifyListener(new PairingRefusedNotifier(sender, deviceType, 1), false);
        } else {
            sender.listeners.notifyListener(new PairingAcceptedNotifier(sender, message, pairingDevice, 0), false);
        }
    }
}
