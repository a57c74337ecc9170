package com.eldalix.android.ttmonitor.ui.dialogs.welcome_tips

import android.view.View

/**
 * View.OnClickListener for Guide Dialog: type 0 closes the guide, any other type moves to the next step.
 */
class BabyGuideClickListener(private val fragment: BabyGuideDialogFragment, private val type: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (type == 0) {
            fragment.dismissGuide(setDoNotShowAgain = false, closedByUser = false)
            return
        }
        // On the last page the forward button closes the guide instead of advancing; neither close
        // sets do-not-show-again or counts as user-closed.
        if (fragment.binding.viewPager.currentItem == fragment.steps.size - 1) {
            fragment.dismissGuide(setDoNotShowAgain = false, closedByUser = false)
        } else {
            fragment.binding.viewPager.setCurrentItem(fragment.binding.viewPager.currentItem + 1, true)
        }
    }
}
