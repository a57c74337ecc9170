/*
 * Adapts pairing results to two callback interfaces, and the constructor used decides which
 * interface method may run. The one-argument constructor stores an incoming RequestPairingMessage
 * for call(), which reports a successful pairing to a receiver listener. The two-argument
 * constructor stores a PairingCodeGenerator and a code callback for done(). done() turns the cloud
 * function's JSON reply into a hotel tablet pairing code and URL, caches them, and passes them on.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.android.ttmonitor.ui.wizard.WizardWelcomeBetterspaceFragment$onResume$1;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

import org.json.JSONObject;

public final class PairingReceiverCallbacks implements SafeListener.SafeListenerCallback, IParseFunctionCallback {

    /**
     * Holds the PairingCodeGenerator for done(); it stays null when only call() is meant to run.
     */
    public final Object source;
    /**
     * Holds either the RequestPairingMessage read by call() or the
     * GenerateHotelTabletPairingCodeCallback read by done(); both methods cast it without
     * checking.
     */
    public final Object target;

    public PairingReceiverCallbacks(PairingCodeGenerator source, WizardWelcomeBetterspaceFragment$onResume$1 target) {
        this.source = source;
        this.target = target;
    }

    public PairingReceiverCallbacks(CommonMessages.RequestPairingMessage target) {
        this.source = null;
        this.target = target;
    }

    @Override // com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener.SafeListenerCallback
    public final void call(Object object) {
        // The listener gets null as the receiver argument, and a fresh PairingDevice built from
        // the stored message.
        CommonMessages.RequestPairingMessage message = (CommonMessages.RequestPairingMessage) target;
        ((PairingRequestReceiverListener) object).onPairingSucceeded(null, message.getPairingType(), new PairingDevice(message));
    }

    @Override // com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback
    public final void done(JSONObject jSONObject, ParseException parseException) {
        PairingCodeGenerator generator = (PairingCodeGenerator) source;
        GenerateHotelTabletPairingCodeCallback callback = (GenerateHotelTabletPairingCodeCallback) target;
        // On a cloud error only onError runs, so the static cache keeps its previous value.
        if (parseException != null) {
            callback.onError(parseException);
            return;
        }
        String code = jSONObject.optJSONObject("result").optString("code");
        // The URL is the configured base URL followed by "/inhotel?code=" and the code, so base B
        // and code 1234 give B/inhotel?code=1234.
        String url = generator.configuration.baseUrl + "/inhotel?code=" + code;
        PairingCodeGenerator.logger.info("Got from server " + code + " " + url);
        // The static cache is replaced before the callback runs, so the callback already sees the
        // new code in the cache.
        PairingCodeGenerator.hotelTabletPairingCodeCache = new PairingCodeGenerator.HotelTabletPairingCodeCache(code, url);
        callback.onCodeGenerated(code, url);
    }
}
