/*
 * Routes a click by the kind tag set at construction. Kind 0 starts the Vimeo player activity from
 * a fragment. Kind 1 reports a subtitle button click, and any other kind reports a basic item
 * click, each to its group's listener.
 */
package app.ui.callbacks

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerActivity
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView
import com.shehabic.droppy.DroppyMenuCustomItem
import com.eldalix.android.ttmonitor.view.actionmenu.BasicMenuItem
import com.eldalix.android.ttmonitor.view.actionmenu.FabWithSubtitle
import com.eldalix.android.ttmonitor.view.actionmenu.MenuButtonsGroup
import com.eldalix.android.ttmonitor.view.actionmenu.MenuItemsGroup

/**
 * index is the request code for kind 0 and the item position for the other kinds.
 */
class MenuClickListener private constructor(
    val kind: Int,
    val target: Any,
    val container: ViewGroup,
    val index: Int
) : View.OnClickListener {
    constructor(fragment: Fragment, view: VimeoPlayerView, index: Int) : this(
        0,
        fragment,
        view,
        index
    )

    /**
     * item and layout must really be a MenuButtonsGroup and a FabWithSubtitle when kind is 1, or a
     * MenuItemsGroup and a BasicMenuItem otherwise. If not, the casts in onClick throw
     * ClassCastException.
     */
    constructor(item: DroppyMenuCustomItem, index: Int, layout: LinearLayout, kind: Int) : this(
        kind,
        item,
        layout,
        index
    )

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val fragment = target as Fragment
                val view = container as VimeoPlayerView
                fragment.startActivityForResult(
                    VimeoPlayerActivity.createIntent(
                        fragment.s2(),
                        "REQUEST_ORIENTATION_AUTO", view
                    ), index, null
                )
            }
            1 -> {
                val buttonsGroup = target as MenuButtonsGroup
                val button = container as FabWithSubtitle
                // A null itemActionListener turns the click into a no-op.
                buttonsGroup.itemActionListener?.onSubtitleItemClick(
                    index,
                    button
                )
            }
            else -> {
                val itemsGroup = target as MenuItemsGroup
                val menuItem = container as BasicMenuItem
                itemsGroup.itemActionListener?.onBasicItemClick(
                    index,
                    menuItem
                )
            }
        }
    }
}
