package com.eldalix.android.ttmonitor.ui.settings

import android.Manifest
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.StartedServices
import com.eldalix.android.ttmonitor.activity.MainActivity
import com.eldalix.android.ttmonitor.platform.platform_classes.audio.AudioInput
import com.eldalix.ttm.backend.LocalBackend
import com.eldalix.ttm.backend.common.comm.MonitorComm
import com.eldalix.ttm.backend.common.core.files.FileManager
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncManager
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.time.Duration
import kotlin.math.sin

/**
 * Drives the app as a user does, from its start (the launcher intent) against the local backend:
 * taps on views found by their text, the main looper run while the backend answers.
 */
object AppScreens {

    /** Robolectric keeps static state between test classes: start as a new process would. */
    fun freshProcess() {
        LocalBackend.freshProcess()
        AudioInput.mInstance = null
        FileManager.instance = null
        freshAccountSync()
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        if (System.getProperty("ttm.testLog") != null) org.robolectric.shadows.ShadowLog.stream = System.err
    }

    /**
     * The account sync's manager is made once per process (a static of the backend, holding the
     * session's roster and the providers configured then): its parts are made again for this one.
     */
    private fun freshAccountSync() {
        val sync = CloudAccountSyncManager.instance
        val fresh = CloudAccountSyncManager()
        MonitorComm.eventBus.unregister(fresh)
        for (name in listOf("roster", "providers", "operationQueue", "listeners")) {
            val field = CloudAccountSyncManager::class.java.getDeclaredField(name).apply { isAccessible = true }
            field.set(sync, field.get(fresh))
        }
    }

    /** The emulated microphone: a tone of this pitch, 48000 samples a second in real time. */
    fun toneMicrophone(hertz: Int) {
        var sample = 0L
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                Thread.sleep(sizeInShorts * 1000L / 48000)
                for (i in 0 until sizeInShorts) {
                    audioData[offsetInShorts + i] = (8000 * sin(2 * Math.PI * hertz * sample++ / 48000)).toInt().toShort()
                }
                return sizeInShorts
            }
        })
    }

    /** The app's start: the activity of the launcher intent, with its session signed in (and online, if asked). */
    fun start(online: Boolean = false): FragmentActivity {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        waitFor("the session signs in") { ParseCurrentUser.instance.sessionToken != null }
        if (online) waitFor("online", 60) { AppSession.getInstance().isConnected }
        return activity
    }

    fun idle(millis: Long = 100) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Runs the main looper and the services the app started (and lets the other threads work) until the condition holds. */
    fun waitFor(what: String, seconds: Int = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            idle(50)
            StartedServices.run()
            Thread.sleep(20)
        }
    }

    /** The screen shown in the activity's navigation host. */
    fun shown(activity: FragmentActivity): Fragment? {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment
    }

    inline fun <reified T : Fragment> waitForScreen(activity: FragmentActivity): T {
        waitFor("screen ${T::class.java.simpleName}, not ${shown(activity)}") { shown(activity) is T && shown(activity)!!.isResumed }
        idle()
        return shown(activity) as T
    }

    /** The side menu's Settings page, then the page with this title. */
    inline fun <reified T : Fragment> openSettingsPage(activity: FragmentActivity, title: Int): T {
        activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.myToolbar).getChildAt(0).performClick()
        idle()
        tap(activity, activity.getString(R.string.menu_settings))
        waitForScreen<com.eldalix.android.ttmonitor.ui.settings.MainSettingsFragment>(activity)
        tap(activity, activity.getString(title))
        return waitForScreen(activity)
    }

    /** Every shown view with this text, in all of the app's windows. */
    fun textViews(activity: FragmentActivity, text: String): List<TextView> {
        val found = ArrayList<TextView>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text?.toString() == text) found.add(view)
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        for (root in android.view.WindowManagerGlobal.getInstance().windowViews) walk(root)
        return found
    }

    /** Taps the view showing this text (or the nearest clickable view holding it). */
    fun tap(activity: FragmentActivity, text: String) {
        waitFor("a view showing \"$text\"") { textViews(activity, text).isNotEmpty() }
        var view: View = textViews(activity, text).first()
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
        idle()
    }
}
