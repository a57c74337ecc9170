package com.eldalix.ttm.backend.common.deeplinks;

/**
 * Pairs with a hotel's tablet by the pairing code of the link.
 */
public class HotelTabletPairingDeepLink extends DeepLink {

    public final String pairingCode;

    public HotelTabletPairingDeepLink(String pairingCode) {
        this.pairingCode = pairingCode;
    }

    @Override
    public String toString() {
        return "HotelTabletPairingDeepLink{" + pairingCode + "}";
    }
}
