package com.eldalix.android.ttmonitor.ui.settings.lullaby

import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseListFragment

/**
 * The account's lullabies: the ones taken from the library and the recorded ones.
 */
class ManageLullabiesFragment : BaseListFragment() {

    override fun setupToolbar(toolbar: Toolbar) {
        toolbar.title = getString(R.string.title_lullabies)
        toolbar.setNavigationIcon(R.drawable.ic_close_cross)
        toolbar.setNavigationOnClickListener { findNavController().popBackStack() }
    }

    override fun createInitialSetup(adapter: FastItemAdapter<AbstractItem<*>>): InitialSetupDefinition =
        InitialSetupDefinition(emptyView = null, addNewButton = null)

    override fun getItems(): ArrayList<AbstractItem<*>> = ArrayList()
}
