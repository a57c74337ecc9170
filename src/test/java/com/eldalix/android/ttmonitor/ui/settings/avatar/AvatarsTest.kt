package com.eldalix.android.ttmonitor.ui.settings.avatar

import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.purchase.PlayStore
import com.eldalix.android.ttmonitor.ui.settings.AppScreens
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.openSettingsPage
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.idle
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.tap
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.textViews
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.waitFor
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.waitForScreen
import com.eldalix.android.ttmonitor.ui.settings.avatar.customization.CustomizeAvatarFragment
import com.eldalix.ttm.backend.monitors.dao.AvatarsDao
import com.eldalix.ttm.backend.monitors.tasks.avatars.dao.BabyDbAvatar
import com.eldalix.ttm.backend.monitors.types.SkinColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Job 19: from the hub's side menu a baby's profile is created, its avatar customized, and saved. */
@RunWith(RobolectricTestRunner::class)
class AvatarsTest {

    @Before
    fun setUp() = AppScreens.freshProcess()

    private fun openProfiles(activity: FragmentActivity): ManageAvatarsFragment = openSettingsPage(activity, R.string.title_avatars)

    @Test
    fun profileIsCreatedWithACustomizedAvatar() {
        val activity = AppScreens.start()
        // Customizing an avatar is a paid feature: the account pays.
        PlayStore.premium(true)
        openProfiles(activity)
        tap(activity, activity.getString(R.string.avatar_create_new))

        val editor = waitForScreen<AvatarEditFragment>(activity)
        editor.binding.bgAppearance.performClick()
        val customize = waitForScreen<CustomizeAvatarFragment>(activity)
        waitFor("the skin page's tones") {
            customize.childFragmentManager.fragments.isNotEmpty() &&
                customize.childFragmentManager.fragments[0].view?.let { page ->
                    (page as android.view.ViewGroup).let { scroll -> findRecycler(scroll) }?.childCount ?: 0 } ?: 0 > 2
        }
        val tones = findRecycler(customize.childFragmentManager.fragments[0].view as android.view.ViewGroup)!!
        tones.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle()
        assertEquals(SkinColor.MEDIUM, customize.customizedAvatar.skinColor)
        activity.onBackPressedDispatcher.onBackPressed()

        val edit = waitForScreen<AvatarEditFragment>(activity)
        edit.requireView().findViewById<EditText>(R.id.etName).setText("Anna")
        edit.binding.toolbar.toolbarWhite.menu.performIdentifierAction(R.id.save, 0)
        waitForScreen<ManageAvatarsFragment>(activity)
        waitFor("the list shows Anna") { textViews(activity, "Anna").isNotEmpty() }

        val stored = AvatarsDao().avatars.single() as BabyDbAvatar
        assertEquals("Anna", stored.name)
        assertEquals(SkinColor.MEDIUM, stored.avatarAppearance.skinColor)
    }

    /** The editor's delete asks first; the cloud deletes it, the local row is flagged deleted and leaves the list. */
    @Test
    fun profileIsDeletedFromItsEditor() {
        val activity = AppScreens.start()
        openProfiles(activity)
        tap(activity, activity.getString(R.string.avatar_create_new))
        val editor = waitForScreen<AvatarEditFragment>(activity)
        editor.binding.etName.setText("Ben")
        editor.binding.toolbar.toolbarWhite.menu.performIdentifierAction(R.id.save, 0)
        waitForScreen<ManageAvatarsFragment>(activity)
        waitFor("the list shows Ben") { textViews(activity, "Ben").isNotEmpty() }

        tap(activity, "Ben")
        val edit = waitForScreen<AvatarEditFragment>(activity)
        edit.binding.btnDelete.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitForScreen<ManageAvatarsFragment>(activity)
        waitFor("Ben leaves the list") { textViews(activity, "Ben").isEmpty() }
        assertTrue(AvatarsDao().avatars.single().get(BabyDbAvatar.deleted))
    }

    private fun findRecycler(group: android.view.ViewGroup): RecyclerView? {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is RecyclerView) return child
            if (child is android.view.ViewGroup) findRecycler(child)?.let { return it }
        }
        return null
    }
}
