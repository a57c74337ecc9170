package com.eldalix.android.ttmonitor.ui.settings.command

import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.purchase.PlayStore
import com.eldalix.android.ttmonitor.ui.settings.AppScreens
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.openSettingsPage
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.idle
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.tap
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.textViews
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.waitFor
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.waitForScreen
import com.eldalix.ttm.backend.monitors.database.model.BaseDbCommand
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandsDao
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowToast

/** Job 15: from the hub's side menu a command is recorded from the microphone, listed, renamed and deleted. */
@RunWith(RobolectricTestRunner::class)
class ManageCommandsTest {

    @Before
    fun setUp() {
        AppScreens.freshProcess()
        AppScreens.toneMicrophone(440)
    }

    @After
    fun tearDown() {
        ShadowAudioRecord.clearSource()
    }

    private fun openCommands(activity: FragmentActivity): ManageCommandsFragment = openSettingsPage(activity, R.string.title_commands)

    private fun saveAs(activity: FragmentActivity, name: String) {
        val editor = waitForScreen<CommandEditFragment>(activity)
        editor.requireView().findViewById<EditText>(R.id.etName).setText(name)
        editor.binding.toolbar.toolbarWhite.menu.performIdentifierAction(R.id.save, 0)
        waitForScreen<ManageCommandsFragment>(activity)
        waitFor("the list shows \"$name\"") { textViews(activity, name).isNotEmpty() }
    }

    @Test
    fun commandIsRecordedListedRenamedAndDeleted() {
        val activity = AppScreens.start()
        // Making commands is a paid feature: the account pays.
        PlayStore.premium(true)
        openCommands(activity)
        tap(activity, activity.getString(R.string.title_commands_record))

        val editor = waitForScreen<CommandEditFragment>(activity)
        tap(activity, activity.getString(R.string.button_record))
        waitFor("two seconds recorded") { editor.viewModel.editor!!.recorder.recordedMillis >= 2000 }
        tap(activity, activity.getString(R.string.button_stop))
        waitFor("the take is saved to a file") { editor.viewModel.editor!!.audioFile != null }
        saveAs(activity, "Sit down")

        val stored = CommandsDao().allCommands.single()
        assertEquals("Sit down", stored.get(BaseDbCommand.name))
        assertTrue(stored.get(BaseDbCommand.audioDuration) >= 2000)

        // Played from its row, then stopped
        val row = textViews(activity, "Sit down").first().parent as android.view.View
        tap(activity, "Sit down")
        val stop = row.findViewById<android.view.View>(R.id.btnStop)
        waitFor("the row shows its player") { stop.isShown }
        stop.performClick()
        idle()

        // Rename through the row's menu
        row.findViewById<android.view.View>(R.id.btnOverflow).performClick()
        idle()
        tap(activity, activity.getString(R.string.button_edit))
        saveAs(activity, "Sit")
        assertEquals("Sit", CommandsDao().allCommands.single().get(BaseDbCommand.name))

        // Delete through the row's menu; the screen's change listener outlives a collection
        System.gc()
        (textViews(activity, "Sit").first().parent as android.view.View).findViewById<android.view.View>(R.id.btnOverflow).performClick()
        idle()
        tap(activity, activity.getString(R.string.button_delete))
        tap(activity, activity.getString(R.string.button_ok))
        waitFor("the command is deleted") { CommandsDao().allCommands.isEmpty() }
        waitFor("the list is empty") { textViews(activity, activity.getString(R.string.title_no_commands_yet)).isNotEmpty() }
        assertEquals(activity.getString(R.string.toast_command_deleted), ShadowToast.getTextOfLatestToast())
    }
}
