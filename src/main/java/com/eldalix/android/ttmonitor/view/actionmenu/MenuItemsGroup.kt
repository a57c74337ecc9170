/*
 * Holds a vertical list of menu rows inside a drop-down menu item and passes display-mode changes
 * to them. addItem builds a BasicMenuItem but does not store it, so the caller adds it to items.
 * render later attaches every entry of items to menuItemsMainLayout.
 */
package com.eldalix.android.ttmonitor.view.actionmenu

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.shehabic.droppy.DroppyMenuCustomItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.ttmonitor.view.DisplayModeView

class MenuItemsGroup(val activity: Activity) : DroppyMenuCustomItem(R.layout.action_menu_items), DisplayModeView {
    var actionListener: MyDroppyMenuPopup.AllItemActionListener? = null
    /**
     * addItem reads this value when each row is built, so set it before creating rows; rows made
     * earlier keep their old minimum width.
     */
    var titleWidthSpec: Int = 0

    /** The width every item has at least (pixels). */
    val itemMinimumWidth: Int
        get() = titleWidthSpec

    val items = arrayListOf<View>()

    @JvmField
    var displayMode = PSDisplayMode.NORMAL

    override fun render(context: Context): View {
        val root = super.render(context)
        if (items.size > 0) {
            // The layout must contain menuItemsMainLayout, otherwise the !! throws.
            val mainLayout: LinearLayout = root.findViewById<LinearLayout>(R.id.menuItemsMainLayout)!!
            if (root is ViewGroup) {
                for (i in 0 until items.size) {
                    val view = items[i]
                    mainLayout.addView(view)
                }
            }
        }

        return root
    }

    fun addItem(index: Int, title: String, subtitle: String?): BasicMenuItem {
        val basicMenuItem = BasicMenuItem(activity)
        // The listener is looked up at click time, so setting actionListener after addItem still
        // works. The index is whatever the caller passed and is not checked against items.
        basicMenuItem.setOnClickListener { actionListener?.onItemClicked(index, basicMenuItem) }
        basicMenuItem.setTitle(title)
        if(subtitle != null)
            basicMenuItem.setSubtitle(subtitle)
        else
            basicMenuItem.binding.subtitle.visibility = View.GONE
        basicMenuItem.minimumWidth = titleWidthSpec

        return basicMenuItem
    }

    override fun setDisplayMode(displayMode: PSDisplayMode) {
        // Rows added after this call are not restyled until setDisplayMode runs again, and items
        // that are not DisplayModeView are skipped.
        this.displayMode = displayMode
        items.forEach {
            if(it is DisplayModeView){
                it.setDisplayMode(this.displayMode)
            }
        }
    }
}
