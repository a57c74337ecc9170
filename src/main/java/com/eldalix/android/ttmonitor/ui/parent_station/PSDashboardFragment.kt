package com.eldalix.android.ttmonitor.ui.parent_station

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.databinding.FragmentPsDashboardBinding
import com.eldalix.android.ttmonitor.ui.parent_station.views.dashboard.DashboardSinglePreviewFragment
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentToBabySession

/**
 * The parent station's dashboard (shown by [ParentStationFragment] in place of a preview): a tile
 * ([DashboardSinglePreviewFragment]) for each connected baby station. A tap on a tile shows that
 * station alone; the close button goes back to the station shown before.
 */
class PSDashboardFragment : Fragment(R.layout.fragment_ps_dashboard) {
    val binding by viewBinding(FragmentPsDashboardBinding::class.java)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.setNavigationOnClickListener(NavigationClickListener(1, this))
        val transaction = childFragmentManager.beginTransaction()
        childFragmentManager.fragments.forEach { transaction.remove(it) }
        for (session in Stations.ParentStation.getParentStation().multiParentStation.sortedSessions) {
            val tile = FrameLayout(requireContext())
            tile.id = View.generateViewId()
            tile.setOnClickListener { showStation(session) }
            binding.dashboardTiles.addView(tile, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            transaction.add(tile.id, DashboardSinglePreviewFragment().also { it.session = session })
        }
        transaction.commitNow()
    }

    /** The close button: back to the station shown before the dashboard. */
    fun onCloseClick() = showStation(null)

    /** Leaves the dashboard for the station alone (null: the one shown before). */
    fun showStation(session: ParentToBabySession?) {
        Stations.ParentStation.getParentStation().multiParentStation.selectSessionFromDashboard(session)
        (requireParentFragment() as ParentStationFragment).showPreview(PSPreviewBabyFragment())
    }
}
