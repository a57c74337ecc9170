// Stand-in for Google Mobile Ads (not served by the registries here): only the members the app calls. No ad network is reachable, so every ad request ends in "no fill".
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public interface InitializationStatus {
    /** Adapter name to its status; the stand-in has no adapters. */
    default Map<String, Object> getAdapterStatusMap() { return Collections.emptyMap(); }
}
