package com.eldalix.android.ttmonitor.ui.rewards

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment

/**
 * The rewards of a premium-small account (the hub's "Get more rewards"); progressHelper is the
 * progress shown while a reward is activated. Written from its callers.
 */
class RewardsOverviewFragment : BaseFragment(R.layout.fragment_rewards_overview) {
    var progressHelper: AlertDialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(R.string.rewards_overview_title)
            setNavigationIcon(R.drawable.ic_close_cross)
            setNavigationOnClickListener { findNavController().popBackStack() }
        }
    }
}
