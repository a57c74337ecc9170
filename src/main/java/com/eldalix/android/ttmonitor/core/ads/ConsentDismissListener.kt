/*
 * Re-shows the UMP consent form while consent stays required: each dismissal reloads the form and
 * shows it with a new listener for the same activity and consent information, so the cycle ends
 * only once the status leaves REQUIRED.
 */
package com.eldalix.android.ttmonitor.core.ads

import android.app.Activity
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

class ConsentDismissListener(
    val activity: Activity, val consentInformation: ConsentInformation
) : ConsentForm.OnConsentFormDismissedListener {

    override fun onConsentFormDismissed(error: FormError?) {
        // 2: consent is still required, so the consent form is loaded again
        if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
            // If loading fails, the empty error callback runs, so no form is shown and the cycle
            // stops.
            UserMessagingPlatform.loadConsentForm(
                activity,
                { consentForm ->
                    if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                        // The status is checked again once the asynchronous load completes, before
                        // showing the form.
                        consentForm.show(activity, ConsentDismissListener(activity, consentInformation))
                    }
                },
                { }
            )
        }
    }
}
