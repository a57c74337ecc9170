package com.eldalix.android.ttmonitor.ui.activity_log

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentActivityLogHelpBinding
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment

/**
 * How the activity log works: what it records during monitoring and how long the sounds are kept.
 */
class ActivityLogHelpFragment : BaseFragment(R.layout.fragment_activity_log_help) {

    private val binding: FragmentActivityLogHelpBinding by viewBinding()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.toolbarWhite.apply {
            title = getString(R.string.activity_log_help_title)
            setNavigationIcon(R.drawable.ic_arrow_back)
            setNavigationOnClickListener { findNavController().navigateUp() }
        }
    }
}
