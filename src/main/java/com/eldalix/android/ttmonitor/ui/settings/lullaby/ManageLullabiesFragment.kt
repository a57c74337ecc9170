package com.eldalix.android.ttmonitor.ui.settings.lullaby

import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseListFragment
import com.eldalix.android.ttmonitor.ui.settings.lullaby.items.LullabyItem
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesManager
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesManagerListener

/**
 * The account's lullabies: the ones taken from the library and the recorded ones. The toolbar
 * opens the library and the recorder; the list follows changes (also from the account's other
 * devices).
 */
class ManageLullabiesFragment : BaseListFragment() {

    private val lullabiesManager = LullabiesManager()

    /** Held here: the manager keeps its listener weakly. */
    private val changesListener = LullabiesManagerListener { view?.post { updateList() } }

    override fun setupToolbar(toolbar: Toolbar) {
        toolbar.title = getString(R.string.title_lullabies)
        toolbar.setNavigationIcon(R.drawable.ic_close_cross)
        toolbar.setNavigationOnClickListener { findNavController().popBackStack() }
        toolbar.inflateMenu(R.menu.menu_manage_lullabies)
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.lullabyLibrary -> findNavController().navigate(R.id.action_manageLullabiesFragment_to_lullabyLibraryFragment)
                R.id.recordLullaby -> findNavController().navigate(R.id.action_manageLullabiesFragment_to_recordLullabyFragment)
            }
            true
        }
    }

    override fun createInitialSetup(adapter: FastItemAdapter<AbstractItem<*>>): InitialSetupDefinition =
        InitialSetupDefinition(emptyView = null, addNewButton = null)

    override fun getItems(): ArrayList<AbstractItem<*>> =
        lullabiesManager.dao.getAll().mapTo(ArrayList()) { LullabyItem(it) }

    override fun onResume() {
        super.onResume()
        lullabiesManager.listeners.setListener(changesListener)
    }

    override fun onPause() {
        lullabiesManager.listeners.setListener(null)
        super.onPause()
    }

    override fun onDestroy() {
        lullabiesManager.release()
        super.onDestroy()
    }
}
