package com.eldalix.android.ttmonitor.view.actionmenu

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import com.eldalix.android.ttmonitor.R

/**
 * The home hub's side menu, dropped down from [anchor]. Items are numbered in order: 1 premium,
 * 2 add device, 3 settings, 4 help, 5 send gift; a tap reports the number and the item, then
 * closes the menu.
 */
class MyDroppyMenuPopup(
    private val context: Context,
    private val anchor: View,
    private val onItemClick: (Int, BasicMenuItem) -> Unit,
) {
    private var popupWindow: PopupWindow? = null

    fun show() {
        val items = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = ContextCompat.getDrawable(context, R.drawable.background_menu_popup)
        }
        val entries = listOf(
            R.string.menu_premium to R.drawable.ic_my_account_premium_star,
            R.string.menu_add_device to R.drawable.ic_menu_add_device,
            R.string.menu_settings to R.drawable.ic_menu_settings,
            R.string.menu_help to R.drawable.ic_menu_help,
            R.string.menu_send_gift to R.drawable.ic_gift_small,
        )
        entries.forEachIndexed { index, (title, icon) ->
            val item = BasicMenuItem(context as Activity)
            item.setTitle(context.getString(title))
            item.setIcon(icon)
            item.binding.subtitle.visibility = View.GONE
            item.setOnClickListener {
                dismiss()
                onItemClick(index + 1, item)
            }
            items.addView(item, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        popupWindow = PopupWindow(items, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            isOutsideTouchable = true
            showAsDropDown(anchor)
        }
    }

    fun dismiss() {
        popupWindow?.dismiss()
        popupWindow = null
    }
}
