/*
 * Handles the onboarding wizard's buttons: action 0 advances and any other action skips. Advancing
 * moves the pager forward one page, or finishes the wizard on the last step. Finishing and
 * skipping both dismiss the fragment if it is still added, save guide_already_shown and log an
 * analytics event.
 */
package app.onboarding

import android.view.View
import com.eldalix.android.ttmonitor.manager.SettingsManager
import com.eldalix.android.ttmonitor.ui.wizard.guide.OnboardingFragment
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger

class WizardButtonListener(
    val fragment: OnboardingFragment,
    val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // On the last page the wizard finishes, otherwise it moves to the next page
                if (fragment.binding.viewPager.currentItem == fragment.steps.size - 1) {
                    if (fragment.isAdded) {
                        fragment.dismiss()
                    }
                    // The flag is saved even when the fragment was no longer added and so was not
                    // dismissed.
                    SettingsManager().saveBoolean("guide_already_shown", true)
                    AnalyticsEventLogger.getInstance().logEvent("initial_wizard_done")
                } else {
                    fragment.binding.viewPager.setCurrentItem(fragment.binding.viewPager.currentItem + 1, true)
                }
            }
            else -> {
                if (fragment.isAdded) {
                    fragment.dismiss()
                }
                SettingsManager().saveBoolean("guide_already_shown", true)
                // Page 0 is reported as welcome_screen, and any other page as second_screen.
                val skippedFrom = if (fragment.currentPage == 0) {
                    "welcome_screen"
                } else {
                    "second_screen"
                }
                AnalyticsEventLogger.getInstance().logEventWithParams(
                    "initial_wizard_skipped", hashMapOf<String, Any>("skipped_from" to skippedFrom)
                )
            }
        }
    }
}
