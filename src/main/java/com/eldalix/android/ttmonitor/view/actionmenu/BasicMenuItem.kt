/*
 * A horizontal menu row shows an icon or an avatar, a title and an optional subtitle. It restyles
 * its background and text colours for the parent-station display mode. The row inflates
 * menu_item_basic into itself and keeps the binding, so the setters only change the bound child
 * views.
 */
package com.eldalix.android.ttmonitor.view.actionmenu

import android.app.Activity
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.MenuItemBasicBinding
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.ttmonitor.view.DisplayModeView
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar

class BasicMenuItem(context: Activity) : LinearLayout(context), DisplayModeView {

    val binding: MenuItemBasicBinding

    init {
        // Inflating with attachToRoot true places the layout's views under this LinearLayout, so
        // bind(this) finds them.
        LayoutInflater.from(context).inflate(R.layout.menu_item_basic, this, true)
        binding = MenuItemBasicBinding.bind(this)
        orientation = HORIZONTAL
    }

    fun setTitle(title: String){
        binding.title.text = title
    }

    fun setSubtitle(subtitle: String){
        binding.subtitle.text = subtitle
    }

    fun setIcon(resId: Int){
        binding.icon.setImageResource(resId)
    }

    /**
     * Switches the row to avatar form: the avatar editor replaces the icon, the avatar's name
     * becomes the title and the subtitle is hidden. Nothing here restores the icon or subtitle
     * afterwards.
     */
    fun setAvatar(avatar: BaseDbAvatar){
        binding.avatarEditor.visibility = View.VISIBLE
        binding.icon.visibility = View.GONE
        binding.avatarEditor.setAvatar(avatar)
        setTitle(avatar.name)
        binding.subtitle.visibility = View.GONE
    }

    override fun setDisplayMode(displayMode: PSDisplayMode) {
        if (displayMode == PSDisplayMode.VIDEO) {
            setBackgroundResource(R.drawable.background_video_mode_menu_ripple)
        } else {
            // Outside video mode, the theme's selectableItemBackground attribute is resolved with
            // references followed, so outValue.resourceId holds the drawable used as the standard
            // background.
            val outValue = TypedValue()
            context.theme.resolveAttribute(R.attr.selectableItemBackground, outValue, true)
            setBackgroundResource(outValue.resourceId)
        }

        if (displayMode == PSDisplayMode.VIDEO) {
            binding.title.setTextColor(ContextCompat.getColor(context, R.color.white_70))
            binding.subtitle.setTextColor(ContextCompat.getColor(context, R.color.white_40))
        } else {
            binding.title.setTextColor(ContextCompat.getColor(context, R.color.title_text_color))
            binding.subtitle.setTextColor(ContextCompat.getColor(context, R.color.subtitle_text_color))
        }
    }
}
