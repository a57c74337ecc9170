package com.eldalix.android.ttmonitor.ui.settings.lullaby

import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseListFragment
import com.eldalix.android.ttmonitor.ui.settings.lullaby.items.BasicLullabyItem
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesDao

/**
 * Chooses the lullaby a station's player plays: a tap hands its server id back (fragment result
 * [RESULT_KEY]) and closes; the toolbar opens the lullabies' management.
 */
class SelectLullabyFragment : BaseListFragment() {

    override fun setupToolbar(toolbar: Toolbar) {
        toolbar.title = getString(R.string.title_lullabies)
        toolbar.setNavigationIcon(R.drawable.ic_close_cross)
        toolbar.setNavigationOnClickListener { findNavController().popBackStack() }
        toolbar.inflateMenu(R.menu.menu_select_lullaby)
        toolbar.setOnMenuItemClickListener(ManageLullabiesMenuListener(this))
    }

    override fun createInitialSetup(adapter: FastItemAdapter<AbstractItem<*>>): InitialSetupDefinition {
        adapter.onClickListener = { _, _, item, _ ->
            setFragmentResult(RESULT_KEY, bundleOf(RESULT_KEY to (item as BasicLullabyItem).lullaby.serverId))
            findNavController().popBackStack()
            true
        }
        return InitialSetupDefinition(
            emptyView = EmptyViewSetup(getString(R.string.title_lullabies), getString(R.string.lullaby_none), null, null),
            addNewButton = null
        )
    }

    override fun getItems(): ArrayList<AbstractItem<*>> = LullabiesDao().getAll().mapTo(ArrayList()) { BasicLullabyItem(it) }

    companion object {
        const val RESULT_KEY = "selectedLullaby"
    }
}
