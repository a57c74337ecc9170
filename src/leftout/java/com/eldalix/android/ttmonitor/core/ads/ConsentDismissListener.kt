package com.eldalix.android.ttmonitor.core.ads

import android.app.Activity
import com.google.android.gms.internal.consent_sdk.zzd
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation

/**
 * Reacts to the consent form closing. It may show the form again.
 */
class ConsentDismissListener(
    val activity: Activity, val consentInformation: ConsentInformation
) : ConsentForm.OnConsentFormDismissedListener {

    override fun a() {
        // 2: consent is still required, so the consent form is loaded again
        if (consentInformation.a() == 2) {
            zzd.a(activity).c().a(
                { consentForm ->
                    if (consentInformation.a() == 2) {
                        // A fresh listener is attached, so the form keeps reappearing until the
                        // status is no longer 2.
                        consentForm.show(activity, ConsentDismissListener(activity, consentInformation))
                    }
                },
                { }
            )
        }
    }
}
