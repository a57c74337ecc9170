// Stand-in for Google Mobile Ads (not served by the registries here): only the members the app calls. No ad network is reachable, so every ad request ends in "no fill".
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The request went out but no ad came back. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill: no ad network is reachable", "stand-in");
    }
}
