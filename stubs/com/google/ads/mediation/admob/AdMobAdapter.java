// Stand-in for Google Mobile Ads (not served by the registries here): only the members the app calls. No ad network is reachable, so every ad request ends in "no fill".
package com.google.ads.mediation.admob;

/** The AdMob network's adapter class, the key of its extras bundle in an AdRequest. */
public final class AdMobAdapter {
    private AdMobAdapter() {}
}
