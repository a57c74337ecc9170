package com.eldalix.android.ttmonitor.view.actionmenu

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.PopupMenu
import androidx.annotation.MenuRes
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.ttmonitor.view.DisplayModeView
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar
import com.shehabic.droppy.DroppyMenuItemInterface
import com.shehabic.droppy.DroppyMenuPopup

/**
 * Drop-down menu of [BasicMenuItem] rows (one [MenuItemsGroup]) laid over [anchor] at the corner
 * [anchorDirection] names. The short constructor builds the home hub's side menu: items numbered
 * in order 1 premium, 2 add device, 3 settings, 4 help, 5 send gift. Other menus come from
 * [MyBuilder]. A tap closes the menu, then reports the item's id and the item.
 */
class MyDroppyMenuPopup private constructor(
    context: Context,
    anchor: View,
    val menuItemsGroup: MenuItemsGroup,
    private val onItemClick: (Int, BasicMenuItem) -> Unit,
) : DroppyMenuPopup(context, anchor, mutableListOf<DroppyMenuItemInterface>(menuItemsGroup), null, false, -1, null),
    DisplayModeView {

    var anchorDirection = AnchorDirection.TOP_LEFT

    /** The window the menu is shown in (a dialog's); null: the activity's window. */
    var window: Window? = null

    constructor(context: Context, anchor: View, onItemClick: (Int, BasicMenuItem) -> Unit) :
        this(context, anchor, mainMenu(context as Activity), onItemClick)

    init {
        // The builder's listener keeps the taps on its button items.
        val given = menuItemsGroup.actionListener
        menuItemsGroup.actionListener = object : AllItemActionListener {
            override fun onItemClicked(index: Int, item: BasicMenuItem) {
                dismiss(true)
                onItemClick(index, item)
            }

            override fun onSubtitleItemClick(position: Int, v: FabWithSubtitle) {
                given?.onSubtitleItemClick(position, v)
            }
        }
    }

    override fun show() {
        super.show()
        val target = window ?: return
        // The library adds the menu to the activity's window; a menu opened from a dialog is moved
        // into the dialog's window, above it.
        for (view in listOf<View?>(modalWindow, mContentView)) {
            if (view == null) continue
            (view.parent as? ViewGroup)?.removeView(view)
            target.addContentView(view, view.layoutParams)
        }
    }

    fun showMenu() = show()

    /** Closes the menu if it is still shown (a tap on an item has closed it already). */
    fun dismiss() {
        if (mContentView?.parent != null) dismiss(false)
    }

    fun dismissMenu() = dismiss()

    /** The menu's corner at the same corner of the anchor, moved inwards by the offsets. */
    override fun adjustDropDownPosition(params: FrameLayout.LayoutParams, xOffset: Int, yOffset: Int) {
        val anchorPoint = anchorCoordinates
        val screen = screenSize
        val left = when (anchorDirection) {
            AnchorDirection.TOP_LEFT -> anchorPoint.x + xOffset
            AnchorDirection.TOP_RIGHT -> anchorPoint.x + anchor.width - mPopupWidth - xOffset
            AnchorDirection.TOP_CENTER -> anchorPoint.x + (anchor.width - mPopupWidth) / 2 + xOffset
        }
        params.leftMargin = left.coerceIn(0, maxOf(0, screen.x - mPopupWidth))
        params.topMargin = (anchorPoint.y + yOffset).coerceIn(0, maxOf(0, screen.y - mPopupHeight))
        params.gravity = Gravity.TOP or Gravity.LEFT
    }

    override fun setDisplayMode(displayMode: PSDisplayMode) {
        menuItemsGroup.setDisplayMode(displayMode)
    }

    enum class AnchorDirection { TOP_LEFT, TOP_RIGHT, TOP_CENTER }

    /** Told of a tap on an item of a [MenuItemsGroup]. */
    interface AllItemActionListener {
        fun onItemClicked(index: Int, item: BasicMenuItem) {
            onBasicItemClick(index, item)
        }

        /** The parent station's menus: a plain item, a button item, a switch item. */
        fun onBasicItemClick(position: Int, v: BasicMenuItem) {}

        fun onSubtitleItemClick(position: Int, v: FabWithSubtitle) {}

        fun onSwitchToggled(position: Int, isChecked: Boolean, v: SwitchMenuItem) {}
    }

    /**
     * Collects the items of a menu over [anchor]; [build] makes the popup. Ids are the caller's:
     * [onItemSelected] gets the id of the tapped item.
     */
    class MyBuilder(private val activity: Activity, private val anchor: View) {
        val menuItemsGroup = MenuItemsGroup(activity)
        var anchorDirection = AnchorDirection.TOP_LEFT
        var xOffset = 0
        var yOffset = 0
        var window: Window? = null
        var onItemSelected: (Int, BasicMenuItem) -> Unit = { _, _ -> }

        fun addIconItem(title: String, id: Int, icon: Int) {
            val item = menuItemsGroup.addItem(id, title, null)
            item.setIcon(icon)
            menuItemsGroup.items.add(item)
        }

        /** Adds the items of a menu resource, with their ids, titles and icons. */
        fun inflateMenu(@MenuRes menuRes: Int) {
            val menu = PopupMenu(activity, anchor).menu
            activity.menuInflater.inflate(menuRes, menu)
            for (index in 0 until menu.size()) {
                val menuItem = menu.getItem(index)
                val item = menuItemsGroup.addItem(menuItem.itemId, menuItem.title.toString(), null)
                menuItem.icon?.let { item.binding.icon.setImageDrawable(it) }
                menuItemsGroup.items.add(item)
            }
        }

        /** The baby station's menus name the tap handler and the icon item so. */
        var onItemClick: (Int, BasicMenuItem) -> Unit
            get() = onItemSelected
            set(value) { onItemSelected = value }

        fun addItem(title: String, id: Int, icon: Int) = addIconItem(title, id, icon)

        /** An item showing an avatar (the baby station's avatar menu). */
        fun addAvatarItem(id: Int, avatar: BaseDbAvatar) {
            val item = menuItemsGroup.addItem(id, avatar.getName() ?: "", null)
            item.setAvatar(avatar)
            menuItemsGroup.items.add(item)
        }

        /** A round button with its title below (the video preview's camera, record and snapshot). */
        fun addSubtitleButton(title: String, id: Int, icon: Int) {
            val item = FabWithSubtitle(activity)
            item.setSubtitle(title)
            item.setIcon(icon)
            item.binding.actionButton.setOnClickListener { menuItemsGroup.actionListener?.onSubtitleItemClick(id, item) }
            menuItemsGroup.items.add(item)
        }

        /** A thin line between groups of items. */
        fun addSeparator() {
            menuItemsGroup.items.add(View(activity).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
                setBackgroundResource(R.color.text_secondary)
            })
        }

        /** Hears the taps on the items (the parent station's menus), besides [onItemSelected]. */
        var listener: AllItemActionListener? = null
            set(value) {
                field = value
                menuItemsGroup.actionListener = value
                menuItemsGroup.items.filterIsInstance<SwitchMenuItem>().forEach { it.setActionListener(value) }
                if (value != null) onItemSelected = { index, item -> value.onBasicItemClick(index, item) }
            }

        fun setItemMinimumWidth(width: Int) = setMinWidth(width)

        /** Items are at least this wide (pixels). */
        fun setMinWidth(width: Int) {
            menuItemsGroup.titleWidthSpec = width
            menuItemsGroup.items.forEach { it.minimumWidth = width }
        }

        /** An item with a title only. */
        fun addHiddenItem(id: Int, title: String) {
            menuItemsGroup.items.add(menuItemsGroup.addItem(id, title, null))
        }

        fun setOnItemSelectedListener(listener: (Int, BasicMenuItem) -> Unit) {
            onItemSelected = listener
        }

        fun build(): MyDroppyMenuPopup {
            val popup = MyDroppyMenuPopup(activity, anchor, menuItemsGroup, onItemSelected)
            popup.anchorDirection = anchorDirection
            popup.setOffsetX(xOffset)
            popup.setOffsetY(yOffset)
            popup.window = window
            return popup
        }
    }

    companion object {
        private fun mainMenu(activity: Activity): MenuItemsGroup {
            val group = MenuItemsGroup(activity)
            val entries = listOf(
                R.string.menu_premium to R.drawable.ic_my_account_premium_star,
                R.string.menu_add_device to R.drawable.ic_menu_add_device,
                R.string.menu_settings to R.drawable.ic_menu_settings,
                R.string.menu_help to R.drawable.ic_menu_help,
                R.string.menu_send_gift to R.drawable.ic_gift_small,
            )
            entries.forEachIndexed { index, (title, icon) ->
                val item = group.addItem(index + 1, activity.getString(title), null)
                item.setIcon(icon)
                group.items.add(item)
            }
            return group
        }
    }
}
