// Stand-in for Google Mobile Ads (not served by the registries here): only the members the app calls. No ad network is reachable, so every ad request ends in "no fill".
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {}
    public void onAdLoaded() {}
}
