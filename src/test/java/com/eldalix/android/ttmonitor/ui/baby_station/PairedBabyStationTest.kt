package com.eldalix.android.ttmonitor.ui.baby_station

import android.Manifest
import android.app.Application
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.activity.BabyStationActivity
import com.eldalix.android.ttmonitor.ui.settings.AppScreens
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.idle
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.waitFor
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.waitForScreen
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

/** Tests on this phone's baby station, opened from the hub with a paired parent phone online (local backend). */
abstract class PairedBabyStationTest {

    protected var parent: ParentPhone? = null

    @Before
    fun setUp() {
        AppScreens.freshProcess()
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                Thread.sleep(maxOf(1, sizeInShorts / 16).toLong())
                audioData.fill(0, offsetInShorts, offsetInShorts + sizeInShorts)
                return sizeInShorts
            }
        })
    }

    @After
    fun tearDown() {
        // The phone leaves the baby station, as its back button does (the next start finds none running).
        if (Stations.BabyStation.isActive()) Stations.BabyStation.stop()
        idle()
        parent?.close()
        ShadowAudioRecord.clearSource()
    }

    /** The hub, with a paired parent phone online (then whatever [beforeOpening] does), opens the baby station. */
    protected fun openBabyStation(hub: FragmentActivity, beforeOpening: () -> Unit = {}): FragmentActivity {
        parent = ParentPhone(ParseCurrentUser.instance.sessionToken)
        waitFor("the parent phone is paired", 30) { AppSession.getInstance().xmppClient.roster.devices.size == 1 }
        beforeOpening()
        hub.findViewById<View>(R.id.btnBabyStation).performClick()
        var started: Intent? = null
        waitFor("the baby station's activity starts") {
            started = started ?: shadowOf(hub).nextStartedActivity
            started?.component?.className == BabyStationActivity::class.java.name
        }
        val baby = Robolectric.buildActivity(BabyStationActivity::class.java, started).setup().get()
        waitForScreen<BabyStationFragment>(baby)
        return baby
    }
}
