// Stand-in for the User Messaging Platform consent SDK (not served by the registries here): only the members the app calls. No consent service is reachable: consent is reported as not required, and no consent form can be loaded.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
