package com.eldalix.android.ttmonitor.view.actionmenu

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import com.eldalix.android.ttmonitor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The drop-down menus: the home hub's side menu and menus built by MyBuilder report the tapped id and close. */
@RunWith(RobolectricTestRunner::class)
class MyDroppyMenuPopupTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun items(root: View): List<BasicMenuItem> = when (root) {
        is BasicMenuItem -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { items(root.getChildAt(it)) }
        else -> emptyList()
    }

    private fun anchorIn(host: Any): Button {
        val anchor = Button(activity)
        val layout = FrameLayout(activity).apply { addView(anchor) }
        if (host is Dialog) host.setContentView(layout) else activity.setContentView(layout)
        return anchor
    }

    @Test
    fun sideMenuNumbersItsEntriesAndClosesOnTap() {
        val clicked = mutableListOf<Int>()
        val popup = MyDroppyMenuPopup(activity, anchorIn(activity)) { id, _ -> clicked.add(id) }
        popup.show()
        val decor = activity.window.decorView
        val shown = items(decor)
        assertEquals(
            listOf(R.string.menu_premium, R.string.menu_add_device, R.string.menu_settings, R.string.menu_help, R.string.menu_send_gift)
                .map { activity.getString(it) },
            shown.map { it.binding.title.text.toString() })

        shown[2].performClick()
        assertEquals(listOf(3), clicked)
        assertTrue(items(decor).isEmpty())
    }

    @Test
    fun builtMenuReportsCallerIdsInsideTheGivenWindow() {
        val dialog = Dialog(activity)
        val anchor = anchorIn(dialog)
        dialog.show()
        var selected = -1
        MyDroppyMenuPopup.MyBuilder(activity, anchor).apply {
            addIconItem("Settings", 7, R.drawable.ic_menu_settings)
            addIconItem("Share", 9, R.drawable.ic_menu_help)
            anchorDirection = MyDroppyMenuPopup.AnchorDirection.TOP_RIGHT
            window = dialog.window!!
            onItemSelected = { id, _ -> selected = id }
        }.build().showMenu()

        assertTrue(items(activity.window.decorView).isEmpty())
        val shown = items(dialog.window!!.decorView)
        assertEquals(listOf("Settings", "Share"), shown.map { it.binding.title.text.toString() })
        shown[1].performClick()
        assertEquals(9, selected)
        assertTrue(items(dialog.window!!.decorView).isEmpty())
    }
}
