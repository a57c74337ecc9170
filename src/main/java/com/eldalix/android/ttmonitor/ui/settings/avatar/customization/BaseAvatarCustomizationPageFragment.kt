/*
 * Provides the shared frame for avatar customization pages: a vertical, scrolling column of titled
 * RecyclerView sections that subclasses add one by one. The column is created in onCreateView, so
 * addRecyclerSection works only after that, for example from onViewCreated. The companion
 * initRecycler fills an adapter, makes it single-select, gates selection on the freemium state and
 * routes every tap to the page's handler.
 */
package com.eldalix.android.ttmonitor.ui.settings.avatar.customization

import android.animation.LayoutTransition
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.ISelectionListener
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter.select.getSelectExtension
import com.eldalix.android.ttmonitor.databinding.RecyclerWithTitleBinding
import com.eldalix.android.ttmonitor.ui.purchase.FreemiumBannerType
import com.eldalix.android.ttmonitor.ui.purchase.PremiumFragmentNavigator
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount

abstract class BaseAvatarCustomizationPageFragment : Fragment() {

    /**
     * Pages must be hosted as children of a CustomizeAvatarFragment; the cast throws otherwise.
     */
    protected val customizeAvatarFragment: CustomizeAvatarFragment
        get() = parentFragment as CustomizeAvatarFragment

    private lateinit var layout: LinearLayout

    protected fun addRecyclerSection(
        title: String
    ): RecyclerView {
        val recyclerWithTitleBinding =
            RecyclerWithTitleBinding.inflate(requireActivity().layoutInflater)
        val recycler = recyclerWithTitleBinding.run {
            this.title.text = title
            this.recycler.apply {
                // With no item animator, the single-item change notifications sent on each tap
                // redraw rows without the default change animation.
                itemAnimator = null
            }
        }

        layout.addView(recyclerWithTitleBinding.root)
        // The key is the recycler and the value is the titled root, so visibility changes made
        // through this map hide the title too.
        sectionViews[recycler] = recyclerWithTitleBinding.root
        return recycler
    }

    protected val sectionViews = HashMap<RecyclerView, View>()

    protected fun showSection(recycler: RecyclerView) {
        sectionViews[recycler]?.visibility = View.VISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = ScrollView(requireContext())
        layout = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL

            // Animates sections over 200 ms as they are added and as their visibility changes.
            layoutTransition = LayoutTransition()
            layoutTransition.setDuration(200)
        }
        view.addView(layout)
        return view
    }

    /** [initRecycler] for this page. */
    protected fun <Item : AbstractItem<*>> initRecycler(
        recycler: RecyclerView,
        adapter: FastItemAdapter<Item>,
        populate: () -> Unit,
        selectionListener: (Int) -> Unit,
        premiumListener: ((item: Item) -> Unit)? = null
    ) = initRecycler(this, recycler, adapter, populate, selectionListener, premiumListener)

    /**
     * For a freemium user, opens the premium screen and returns true, so callers skip the change;
     * otherwise returns false and shows nothing.
     */
    protected fun checkPremiumAndPrompt(): Boolean {
        if (CloudAccount.isFreemium()) {

            PremiumFragmentNavigator.showPremium(
                this@BaseAvatarCustomizationPageFragment,
                FreemiumBannerType.AVATAR_CUSTOMIZATION,
                null
            )

            return true
        }

        return false
    }

    companion object {

        fun <Item : AbstractItem<*>> initRecycler(
            fragment: BaseAvatarCustomizationPageFragment,
            recycler: RecyclerView,
            adapter: FastItemAdapter<Item>,
            populate: () -> Unit,
            selectionListener: (Int) -> Unit,
            premiumListener: ((item: Item) -> Unit)? = null,
            allowSelectionForPremiumUser: Boolean = false
        ) {
            // Populating runs before the listener below is set, so the initial selection made in
            // populate never reaches the premium listener.
            populate()

            adapter.getSelectExtension().apply {
                allowDeselection = false
                multiSelect = false
                // Freemium users get items that cannot be selected unless
                // allowSelectionForPremiumUser is true; for all other users items are always
                // selectable.
                isSelectable = allowSelectionForPremiumUser || !CloudAccount.isFreemium()
                premiumListener?.let { listener ->
                    this.selectionListener = object : ISelectionListener<Item> {
                        override fun onSelectionChanged(item: Item, selected: Boolean) {
                            // Only selections are forwarded; deselections are ignored.
                            if (selected) listener(item)
                        }
                    }
                }
            }

            adapter.addEventHook(object : ClickEventHook<Item>() {
                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                    return viewHolder.itemView
                }

                override fun onClick(
                    v: View,
                    position: Int,
                    fastAdapter: FastAdapter<Item>,
                    item: Item
                ) {
                    // Single selection is kept by hand. For example, with item 2 selected, tapping
                    // item 5 deselects and redraws 2, then selects and redraws 5. Tapping the item
                    // that is already selected deselects it and selects it again.
                    if (adapter.getSelectExtension().isSelectable) {
                        adapter.getSelectExtension().apply {
                            // only one item is selected at a time
                            selections.firstOrNull()?.let {
                                deselect(it)
                                adapter.notifyItemRangeChanged(it, 1, null)
                            }
                            select(position)
                            adapter.notifyItemRangeChanged(position, 1, null)
                        }
                    }
                    // Called for every tap, whether or not items can be selected, so handlers can
                    // prompt freemium users themselves.
                    selectionListener(position)
                }
            })
            recycler.adapter = adapter
            // Once the adapter is attached, the list scrolls to the item selected during populate,
            // if there is one.
            adapter.getSelectExtension().selections.firstOrNull()?.let {
                recycler.scrollToPosition(it)
            }
        }
    }
}
