package com.eldalix.android.ttmonitor.ui.base_fragment

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.PreferenceFragmentCompat
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.activity.ParentStationActivity
import com.eldalix.android.ttmonitor.databinding.FragmentPreferencesWithToolbarBinding
import com.eldalix.android.ttmonitor.extensions.setupWindow

/**
 * Base preference screen that sets orientation and window setup and exposes the bound layout.
 */
abstract class BasePreferenceFragment : PreferenceFragmentCompat() {

    /**
     * Override this to request portrait-only screen orientation for application part where landscape is not needed
     */
    open val isPortraitOnly: Boolean = false

    /**
     * This is final, so the orientation request is applied on every preference screen.
     */
    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        activity?.requestedOrientation = when (isPortraitOnly) {
            true -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            false -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * This is null before onViewCreated and again after onDestroyView().
     */
    var binding: FragmentPreferencesWithToolbarBinding? = null
        private set

    final override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The binding and window are set up before calling super, so both are ready for later code
        // in this callback.
        binding = FragmentPreferencesWithToolbarBinding.bind(view)
        // Unlike BaseFragment, there is no opt-out; window setup always runs.
        activity?.window?.setupWindow(view, isParentStationActivity = activity is ParentStationActivity)
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * A settings page's toolbar: its title (null keeps the layout's), a back arrow and the arrow's tap.
     */
    fun setupToolbar(title: String?, navigationClickListener: View.OnClickListener) {
        binding!!.toolbar.toolbarWhite.run {
            title?.let { this.title = it }
            setNavigationIcon(R.drawable.ic_arrow_back)
            setNavigationOnClickListener(navigationClickListener)
        }
    }
}
