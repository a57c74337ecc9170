package com.eldalix.android.ttmonitor.core.ads

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/**
 * The ads' initialization: nothing waits for its end, so its status is dropped.
 */
class InterstitialLoadListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(status: InitializationStatus) {
    }
}
