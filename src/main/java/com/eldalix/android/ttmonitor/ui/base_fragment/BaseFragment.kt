/*
 * Base class for full screens that handles orientation, window setup, a default background and
 * screen-view logging along the view lifecycle. onCreateView() asks the activity for portrait or
 * unspecified orientation according to isPortraitOnly(); onViewCreated() then sets up the window
 * when shouldApplyWindowInsets is true, gives a view with no background the default color, and
 * logs the subclass name to Firebase Analytics. It also implements the popup finish listener with
 * empty default handlers that subclasses override.
 */
package com.eldalix.android.ttmonitor.ui.base_fragment

import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.activity.ParentStationActivity
import com.eldalix.android.ttmonitor.extensions.logScreenView
import com.eldalix.android.ttmonitor.extensions.setupWindow
import com.eldalix.android.ttmonitor.ui.dialogs.AbstractPopupDialogFragment

abstract class BaseFragment(@LayoutRes fragmentId: Int) : Fragment(fragmentId),
    AbstractPopupDialogFragment.FinishDialogListener {

    /**
     * Read afresh on each access, so it is false before the view exists and after it is destroyed.
     */
    val hasView: Boolean
        get() = view != null

    /** hasView under the call form some screens use. */
    fun hasView(): Boolean = hasView

    open val shouldApplyWindowInsets: Boolean = true

    /**
     * Override this to request portrait-only screen orientation for application part where landscape is not needed
     */
    open fun isPortraitOnly(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Set on every view creation, so a screen that is not portrait-only releases a portrait
        // lock left by an earlier screen.
        activity?.requestedOrientation = when (isPortraitOnly()) {
            true -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            false -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (shouldApplyWindowInsets) {
            activity?.apply {
                // Inside apply, activity still refers to the fragment's host activity, so the flag
                // tells whether that host is a ParentStationActivity.
                window?.setupWindow(view, isParentStationActivity = activity is ParentStationActivity)
            }
        }
        // A background from the layout is kept; only a view with none gets the fragment_background
        // color.
        if (view.background == null) {
            view.background = ColorDrawable(ContextCompat.getColor(requireContext(), R.color.fragment_background))
        }
        super.onViewCreated(view, savedInstanceState)
        // Runs after super, and subclasses must call this because of @CallSuper.
        FirebaseAnalytics.getInstance(requireContext())
            .logScreenView(this::class.java.simpleName)
    }

    override fun onDialogResult(requestCode: Int, result: String) {}

    /**
     * A button of a popup this fragment opened (alert-dialog popups): its which and the popup's
     * tag. Does nothing by default.
     */
    open fun onDialogButtonClicked(buttonId: Int, tag: String) {}
}
