package com.eldalix.android.ttmonitor.ui.dialogs

import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.eldalix.android.ttmonitor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The dialog rules screens rely on: which button runs which action, and input validation. */
@RunWith(RobolectricTestRunner::class)
class CommonDialogTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        .also { it.setTheme(R.style.MyMaterialTheme) }

    @Test
    fun confirmAndCancelRunTheirOwnActions() {
        val calls = mutableListOf<String>()
        val dialog = CommonDialog.showDialog(
            activity, "title", "message", "Adjust", "Cancel",
            { calls += "confirm" }, { calls += "cancel" }, R.drawable.ic_dialog_warning_circled, false
        )
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("cancel"), calls)

        CommonDialog.showConfirmDialog(activity, "Delete log?") { calls += "confirm" }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("cancel", "confirm"), calls)
    }

    @Test
    fun inputDialogAcceptsOnlyWhatTheValidatorAllows() {
        var entered: String? = "none"
        val dialog = CommonDialog.showTextInputDialog(
            activity, "Rename", "New name", { entered = it },
            validator = { if (it.isBlank()) "empty" else null }
        )
        val ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        val field = findEditText(dialog.window!!.decorView)
        assertFalse(ok.isEnabled)
        field.setText("Nursery")
        assertTrue(ok.isEnabled)
        ok.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Nursery", entered)
    }

    private fun findEditText(view: android.view.View): EditText = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).asSequence()
            .mapNotNull { runCatching { findEditText(view.getChildAt(it)) }.getOrNull() }.first()
        else -> throw NoSuchElementException()
    }
}
