/*
 * Lays out FabWithSubtitle buttons as a grid inside a drop-down menu item and passes display-mode
 * changes on to each button. Callers fill buttons before render is called. render inflates the
 * base layout, then builds TableRows in the buttonsMainLayout table, with three buttons per row on
 * phones and six on tablets. It also sets each button's right padding to space it from its
 * neighbour.
 */
package com.eldalix.android.ttmonitor.view.actionmenu

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TableRow
import com.shehabic.droppy.DroppyMenuCustomItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.android.ttmonitor.view.DisplayModeView

class MenuButtonsGroup(val activity: Activity) : DroppyMenuCustomItem(R.layout.action_menu_buttons_bar), DisplayModeView {

    var actionListener: MyDroppyMenuPopup.AllItemActionListener? = null
    var mainLayout: TableLayout? = null
    var divider: View? = null

    /**
     * render attaches these same view instances to the rows, and setDisplayMode reaches them
     * whether or not they have been rendered.
     */
    val buttons = arrayListOf<FabWithSubtitle>()

    override fun render(context: Context): View {
        val root = super.render(context)
        if (buttons.size > 0) {
            var maxColumn = if(AndroidUtils.isTablet(root.context.resources)) 6 else 3
            var tableRow: TableRow? = null
            divider = root.findViewById(R.id.buttonsDivider)
            mainLayout = root.findViewById(R.id.buttonsMainLayout)

            if (root is ViewGroup) {
                for (i in 0 until buttons.size) {
                    // start a new table row every maxColumn buttons
                    if (i % maxColumn == 0) {
                        tableRow = TableRow(root.context)
                        tableRow.layoutParams = TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                                TableRow.LayoutParams.WRAP_CONTENT)
                        // If buttonsMainLayout is absent, mainLayout is null, the row is never
                        // attached and its buttons do not appear.
                        mainLayout?.addView(tableRow)
                    }

                    val button = buttons[i]

                    // The last button of a row keeps its own right padding, and every other button
                    // gets 32dp on tablets or 24dp on phones. With 3 columns and 7 buttons,
                    // indexes 2 and 5 keep theirs, while 0, 1, 3, 4 and 6 get 24dp.
                    val padding = if ((i + 1) % maxColumn == 0) {
                        button.paddingRight
                    } else {
                        if(AndroidUtils.isTablet(root.context.resources)){
                            val padding = AndroidUtils.dpToPx(32f)
                            padding
                        }else{
                            val padding = AndroidUtils.dpToPx(24f)
                            padding
                        }
                    }

                    button.setPadding(button.paddingLeft, button.paddingTop, padding, button.paddingBottom)

                    tableRow?.addView(button)
                }
            }
        }

        return root
    }

    override fun setDisplayMode(displayMode: PSDisplayMode) {
        buttons.forEach { button ->
            button.setDisplayMode(displayMode)
        }
    }

    companion object{
        val defaultIndex = 0
    }
}
