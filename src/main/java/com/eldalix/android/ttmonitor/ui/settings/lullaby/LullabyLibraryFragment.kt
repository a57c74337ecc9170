package com.eldalix.android.ttmonitor.ui.settings.lullaby

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseListFragment
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.android.ttmonitor.ui.settings.lullaby.items.BaseLullabyItem
import com.eldalix.android.ttmonitor.ui.settings.lullaby.items.LibraryCategoryItem
import com.eldalix.android.ttmonitor.ui.settings.lullaby.items.LibraryLullabyItem
import com.eldalix.ttm.backend.monitors.tasks.lullabies.GetLibraryLullabiesCallback
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesLibrary
import com.eldalix.ttm.backend.monitors.tasks.lullabies.ParseLibraryLullaby

/**
 * The lullaby library: the lullabies not taken yet, by category. A lullaby's add button takes it
 * into the account's lullabies (its sound downloaded) and removes it from the list.
 */
class LullabyLibraryFragment : BaseListFragment() {

    private val library = LullabiesLibrary()

    /** The library's lullabies not taken yet, as last fetched. */
    private var lullabies: List<ParseLibraryLullaby> = emptyList()

    val itemAdapter: FastItemAdapter<AbstractItem<*>>
        get() = adapter

    override fun setupToolbar(toolbar: Toolbar) {
        toolbar.title = getString(R.string.title_lullaby_library)
        toolbar.setNavigationIcon(R.drawable.ic_close_cross)
        toolbar.setNavigationOnClickListener { findNavController().popBackStack() }
    }

    override fun createInitialSetup(adapter: FastItemAdapter<AbstractItem<*>>): InitialSetupDefinition {
        adapter.addEventHook(object : ClickEventHook<AbstractItem<*>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? =
                (viewHolder as? BaseLullabyItem.ViewHolder)?.moreButton

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<AbstractItem<*>>, item: AbstractItem<*>) {
                addLullaby((item as LibraryLullabyItem).lullaby)
            }
        })
        library.fetchLibrary(object : GetLibraryLullabiesCallback {
            override fun onSuccess(lullabies: ArrayList<ParseLibraryLullaby>) {
                view?.post {
                    this@LullabyLibraryFragment.lullabies = lullabies.filterNotNull()
                    updateList()
                }
            }

            override fun onError(ex: Exception) {
                view?.post { showError() }
            }
        })
        return InitialSetupDefinition(
            emptyView = EmptyViewSetup(getString(R.string.title_lullaby_library), "", null, null),
            addNewButton = null
        )
    }

    override fun getItems(): ArrayList<AbstractItem<*>> {
        val items = ArrayList<AbstractItem<*>>()
        for ((category, inCategory) in lullabies.groupBy { it.category }.toSortedMap()) {
            items.add(LibraryCategoryItem(category))
            inCategory.mapTo(items) { LibraryLullabyItem(it) }
        }
        return items
    }

    private fun addLullaby(lullaby: ParseLibraryLullaby) {
        val dialog = CommonDialog.createProgressDialog(requireActivity(), getString(R.string.message_lullaby_adding))
        dialog.show()
        library.addLullaby(lullaby) { error -> activity?.runOnUiThread { onLullabyAdded(dialog, error, lullaby) } }
    }

    /** The taken lullaby leaves the list (its category too when it was the last one). */
    fun onLullabyAdded(dialog: AlertDialog, error: Exception?, lullaby: ParseLibraryLullaby) {
        dialog.dismiss()
        if (error != null) {
            showError()
            return
        }
        Toast.makeText(requireContext(), R.string.toast_lullaby_added, Toast.LENGTH_SHORT).show()
        lullabies = lullabies - lullaby
        updateList()
    }

    fun showError() {
        CommonDialog.PredefinedDialogs.showErrorDialog(requireActivity())
    }

    override fun onDestroy() {
        library.release()
        super.onDestroy()
    }
}
