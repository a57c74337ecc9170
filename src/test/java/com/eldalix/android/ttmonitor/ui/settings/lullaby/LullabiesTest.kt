package com.eldalix.android.ttmonitor.ui.settings.lullaby

import android.provider.Settings
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.fragment.app.FragmentActivity
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.settings.AppScreens
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.openSettingsPage
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.tap
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.textViews
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.waitFor
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.waitForScreen
import com.eldalix.android.ttmonitor.ui.settings.lullaby.items.BaseLullabyItem
import com.eldalix.android.ttmonitor.ui.settings.lullaby.items.BaseLullabyItem.LullabyPlayState.PLAYING
import com.eldalix.android.ttmonitor.ui.settings.lullaby.views.LullabyLoadingView
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesDao
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesUtils
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabySource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

/**
 * Job 18: from the hub's side menu a lullaby is taken from the library (one the new account has
 * not: it has the library's first) and one is recorded.
 */
@RunWith(RobolectricTestRunner::class)
class LullabiesTest {

    @Before
    fun setUp() {
        AppScreens.freshProcess()
        AppScreens.toneMicrophone(330)
    }

    @After
    fun tearDown() = ShadowAudioRecord.clearSource()

    private fun openLullabies(activity: FragmentActivity): ManageLullabiesFragment = openSettingsPage(activity, R.string.title_lullabies)

    @Test
    fun lullabyIsTakenFromTheLibraryAndOneRecorded() {
        val activity = AppScreens.start()
        val manage = openLullabies(activity)

        manage.binding.toolbar.toolbarWhite.menu.performIdentifierAction(R.id.lullabyLibrary, 0)
        val library = waitForScreen<LullabyLibraryFragment>(activity)
        val rain = activity.getString(R.string.lullaby_nature_rain)
        waitFor("the library lists $rain") { textViews(activity, rain).isNotEmpty() }
        val row = textViews(activity, rain).first().parent as android.view.View
        row.findViewById<android.view.View>(R.id.btnMore).performClick()
        waitFor("the lullaby is taken") { LullabiesDao().getAll().any { it.identifier == "nature_rain" } }
        val taken = LullabiesDao().getAll().single { it.identifier == "nature_rain" }
        assertEquals(LullabySource.LIBRARY, taken.source)
        assertTrue("its sound is downloaded", LullabiesUtils.getAudioFile(taken)!!.length() > 0)
        waitFor("the library no longer lists it") { textViews(activity, rain).isEmpty() }
        library.binding.toolbar.toolbarWhite.performClick()
        activity.onBackPressedDispatcher.onBackPressed()

        waitForScreen<ManageLullabiesFragment>(activity).binding.toolbar.toolbarWhite.menu
            .performIdentifierAction(R.id.recordLullaby, 0)
        val record = waitForScreen<RecordLullabyFragment>(activity)
        tap(activity, activity.getString(R.string.button_record))
        waitFor("two seconds recorded") { record.editor.recorder.recordedMillis >= 2000 }
        tap(activity, activity.getString(R.string.button_stop))
        waitFor("the take is saved to a file") { record.editor.audioFile != null }
        record.requireView().findViewById<EditText>(R.id.etName).setText("Our song")
        record.binding.toolbar.toolbarWhite.menu.performIdentifierAction(R.id.save, 0)

        waitForScreen<ManageLullabiesFragment>(activity)
        waitFor("the list shows both") { textViews(activity, "Our song").isNotEmpty() && textViews(activity, rain).isNotEmpty() }
        val recorded = LullabiesDao().getAll().single { it.source == LullabySource.RECORD }
        assertTrue(recorded.duration >= 2000)
    }

    /** Two playing lullabies' rows: the first's holder, scrolled off, is rebound to the second. */
    private fun recycledRow(first: BaseLullabyItem, second: BaseLullabyItem): BaseLullabyItem.ViewHolder {
        val holder = first.getViewHolder(FrameLayout(AppScreens.start()))
        first.playState = PLAYING
        second.playState = PLAYING
        first.bindView(holder, emptyList())
        first.unbindView(holder)
        second.bindView(holder, emptyList())
        return holder
    }

    @Test
    fun aRecycledRowShowsNoProgressOfItsFormerLullaby() {
        val first = object : BaseLullabyItem("A", false, 60000L, R.drawable.ic_more) {}
        val holder = recycledRow(first, object : BaseLullabyItem("B", false, 60000L, R.drawable.ic_more) {})
        first.positionMs = 30000L
        first.updateProgress()
        assertEquals(0, holder.findCachedView<SeekBar>(R.id.lullabySeekBar)!!.progress)
    }

    @Test
    fun aRecycledRowsSeekBarSeeksItsNewLullaby() {
        val second = object : BaseLullabyItem("B", false, 60000L, R.drawable.ic_more) {}
        val holder = recycledRow(object : BaseLullabyItem("A", false, 60000L, R.drawable.ic_more) {}, second)
        val seekBar = holder.findCachedView<SeekBar>(R.id.lullabySeekBar)!!
        shadowOf(seekBar).onSeekBarChangeListener.onStartTrackingTouch(seekBar)
        assertTrue(second.isSeeking)
    }

    @Test
    fun withAnimationsOffTheLoadingViewEndsWhenAsked() {
        val activity = AppScreens.start()
        Settings.Global.putFloat(activity.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        val view = LullabyLoadingView(activity)
        activity.addContentView(view, FrameLayout.LayoutParams(100, 100))
        var finished = false
        view.setAnimationListener(object : LullabyLoadingView.AnimationListener { override fun onAnimationFinished() { finished = true } })
        view.play()
        view.restartPending = true
        assertTrue(finished)
    }
}
