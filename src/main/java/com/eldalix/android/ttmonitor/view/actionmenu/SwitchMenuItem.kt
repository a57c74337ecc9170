package com.eldalix.android.ttmonitor.view.actionmenu

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.eldalix.android.ttmonitor.databinding.MenuItemSwitchBinding

/**
 * A menu item with a switch (the mute mode of the parent station's menu): a toggle tells the
 * menu's listener the item's id and the new state.
 */
class SwitchMenuItem(context: Context) : LinearLayout(context) {

    val binding: MenuItemSwitchBinding
    private var actionListener: MyDroppyMenuPopup.AllItemActionListener? = null
    private var itemId = 0

    val isChecked: Boolean
        get() = binding.button.isChecked

    init {
        orientation = HORIZONTAL
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding / 2, padding, padding / 2)
        LayoutInflater.from(context).inflate(com.eldalix.android.ttmonitor.R.layout.menu_item_switch, this, true)
        binding = MenuItemSwitchBinding.bind(this)
        binding.button.setOnCheckedChangeListener { _, checked ->
            actionListener?.onSwitchToggled(itemId, checked, this)
        }
        setOnClickListener { binding.button.toggle() }
    }

    fun setActionListener(listener: MyDroppyMenuPopup.AllItemActionListener?) {
        actionListener = listener
    }

    fun setItemId(id: Int) {
        itemId = id
    }

    fun setTitle(title: String) {
        binding.title.text = title
    }

    fun setIcon(resId: Int) {
        binding.icon.setImageResource(resId)
    }

    /** Sets the switch without telling the listener. */
    fun setChecked(checked: Boolean) {
        val listener = actionListener
        actionListener = null
        binding.button.isChecked = checked
        actionListener = listener
    }
}
