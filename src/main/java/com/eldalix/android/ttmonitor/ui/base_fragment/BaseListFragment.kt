/*
 * Base class for screens that show items in a RecyclerView with an empty state and an optional
 * floating add button. Subclasses supply the toolbar setup, the items and an
 * InitialSetupDefinition; onViewCreated() wires the adapter, layout manager and animator, then
 * calls createInitialSetup() and applies its empty-view and add-button settings. On each
 * onResume() updateList() calls getItems() again and switches between the empty view and the list.
 * ManageLullabiesFragment is a special case: it has no empty view and shows its list even when it
 * has no items.
 */
package com.eldalix.android.ttmonitor.ui.base_fragment

import android.os.Bundle
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.itemanimators.SlideDownAlphaAnimator
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.activity.MainActivity
import com.eldalix.android.ttmonitor.databinding.BaseListFragmentBinding
import com.eldalix.android.ttmonitor.ui.settings.lullaby.ManageLullabiesFragment
import com.eldalix.android.ttmonitor.utils.AndroidUtils

abstract class BaseListFragment : BaseFragment(R.layout.base_list_fragment) {

    abstract fun setupToolbar(toolbar: Toolbar)

    /**
     * Called once per view creation, after the adapter is attached; its emptyView must be non-null
     * unless the subclass is ManageLullabiesFragment.
     */
    abstract fun createInitialSetup(adapter: FastItemAdapter<AbstractItem<*>>): InitialSetupDefinition

    abstract fun getItems(): ArrayList<AbstractItem<*>>

    /**
     * Null means the default vertical LinearLayoutManager.
     */
    open fun createLayoutManager(): RecyclerView.LayoutManager? = null

    /**
     * Created with the fragment rather than the view, so the same adapter is reattached when the
     * view is recreated.
     */
    val adapter = FastItemAdapter<AbstractItem<*>>()

    /**
     * Kept from onViewCreated() because updateList() hides the button for an empty list and needs
     * to know whether to show it again.
     */
    private var hasAddNewButton = false

    /**
     * Portrait is forced only on phones inside MainActivity, and final keeps list subclasses from
     * changing that.
     */
    final override fun isPortraitOnly(): Boolean =
        !AndroidUtils.isTablet() && activity is MainActivity

    val binding: BaseListFragmentBinding by viewBinding(BaseListFragmentBinding::class.java)

    fun updateList() {
        val items = getItems()
        // Example: an empty result hides the list and the add button and shows the empty view; a
        // later non-empty result brings the list back and shows the button only if hasAddNewButton
        // is set.
        if (items.isEmpty() && this !is ManageLullabiesFragment) {
            binding.emptyView.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
            binding.addNewFab.visibility = View.GONE
        } else {
            binding.recyclerView.visibility = View.VISIBLE
            binding.addNewFab.visibility = if (hasAddNewButton) View.VISIBLE else View.GONE
            binding.emptyView.visibility = View.GONE
            // In the empty branch the adapter is not updated, so it keeps its previous items while
            // hidden.
            adapter.setNewList(items, false)
        }
    }

    override fun onResume() {
        super.onResume()
        // The list is rebuilt from getItems() every time onResume() runs.
        updateList()
    }

    /**
     * Being final, it lets subclasses change this setup only through setupToolbar(),
     * createLayoutManager() and createInitialSetup().
     */
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup Toolbar
        val toolbar = binding.toolbar.toolbarWhite
        setupToolbar(toolbar)

        // Initially setup layout manager and adapter
        binding.recyclerView.adapter = adapter
        val layoutManager = createLayoutManager() ?: LinearLayoutManager(activity)
        binding.recyclerView.layoutManager = layoutManager

        // Customize animations
        val itemAnimator = SlideDownAlphaAnimator().apply {
            // Item additions and removals each animate over 500 ms.
            addDuration = 500L
            removeDuration = 500L
        }
        binding.recyclerView.itemAnimator = itemAnimator

        // Call specific implementation
        val initialSetupDefinition = createInitialSetup(adapter = adapter)

        // Setup empty view
        val hasEmptyView = this !is ManageLullabiesFragment
        if (hasEmptyView) { // Setup empty view
            // Throws IllegalStateException with this message when a subclass that has an empty
            // view returns a null emptyView.
            checkNotNull(initialSetupDefinition.emptyView) { "Fragment has empty view, but its configuration is missing." }
                .apply {
                    // Fill optional empty view button configuration
                    emptyButton?.let { button ->
                        binding.emptyButton.setOnClickListener(button.onClickListener)
                        // Without an emptyButton the button is hidden; with one, only its listener
                        // and title are set, and its visibility stays as the layout has it.
                        binding.emptyButton.text = button.title
                    } ?: run { binding.emptyButton.visibility = View.GONE }

                    binding.emptyTitle.text = title
                    binding.emptySubtitle.text = subtitle

                    imgResource?.let { imgResource ->
                        binding.emptyImage.visibility = View.VISIBLE
                        binding.emptyImage.setImageResource(imgResource)
                    } ?: run { binding.emptyImage.visibility = View.GONE }
                }
        }

        // Setup floating add new button
        hasAddNewButton = initialSetupDefinition.addNewButton != null
        // Without an addNewButton the FAB is hidden at once; with one, only its listener is set
        // here, its title is not used, and updateList() decides whether it shows.
        initialSetupDefinition.addNewButton?.apply {
            binding.addNewFab.setOnClickListener(this.onClickListener)
        } ?: run { binding.addNewFab.visibility = View.GONE }
    }


    /**
     * Returned by createInitialSetup(); a null field means that part is absent.
     */
    data class InitialSetupDefinition(
        val emptyView: EmptyViewSetup?,
        val addNewButton: Button?
    )

    /**
     * Used for both the empty-view button and the floating add button.
     */
    data class Button(
        val title: String,
        val onClickListener: View.OnClickListener?
    )

    data class EmptyViewSetup(
        val title: String,
        val subtitle: String,
        @DrawableRes val imgResource: Int?,
        val emptyButton: Button?
    )
}
