package com.eldalix.android.ttmonitor.ui.wizard

import android.content.res.Configuration
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseDialogFragment
import com.eldalix.android.ttmonitor.utils.AndroidUtils

/**
 * Base of the wizard's screens: shown inside WizardMainFragment's navigation host, or on their own
 * as a dialog (a DialogFragment added to a container shows no dialog). Written from its callers.
 */
abstract class WizardBaseFragment : BaseDialogFragment() {

    /** The screen's own toolbar, null where it has none. */
    abstract fun getToolbar(): Toolbar?

    /** The wizard dialog this screen runs in: the nearest WizardMainFragment above it, if any. */
    fun mainFragment(): WizardMainFragment? {
        var parent = parentFragment
        while (parent != null && parent !is WizardMainFragment) {
            parent = parent.parentFragment
        }
        return parent as WizardMainFragment?
    }

    fun getMainFragment(): WizardMainFragment? = mainFragment()

    fun setToolbarVisible(visible: Boolean) {
        getToolbar()?.isVisible = visible
    }

    /**
     * On a phone in landscape the screen's picture is hidden, so the texts and buttons of
     * mainLayout keep the room.
     */
    fun setupLayout(mainLayout: View, imageView: View) {
        val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        imageView.isVisible = !(landscape && !AndroidUtils.isTablet(resources))
        mainLayout.requestLayout()
    }

    // Second names of setupLayout, as the screens call it.
    fun setUpAnimation(mainLayout: View, imageView: View) = setupLayout(mainLayout, imageView)

    fun fitImageToLayout(mainLayout: View, imageView: View) = setupLayout(mainLayout, imageView)
}
