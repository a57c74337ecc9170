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
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.tap
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.waitFor
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.waitForScreen
import com.eldalix.android.ttmonitor.ui.settings.lullaby.LullabyPlayerFragment
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesDao
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import pb.PbComm
import java.util.UUID

/**
 * Job 18 on the baby station, from the start against the local backend: the account's lullaby
 * (a new account's, Brahms from the library) plays on the baby station, chosen on its own lullaby
 * player or asked for by the paired parent.
 */
@RunWith(RobolectricTestRunner::class)
class BabyStationLullabyTest {

    private var parent: ParentPhone? = null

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

    /** The hub, with a paired parent phone online, opens the baby station. */
    private fun openBabyStation(hub: FragmentActivity): FragmentActivity {
        parent = ParentPhone(ParseCurrentUser.instance.sessionToken)
        waitFor("the parent phone is paired", 30) { AppSession.getInstance().xmppClient.roster.devices.size == 1 }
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

    private val babyPlayer get() = Stations.BabyStation.getBabyStation().lullabyPlayer!!

    @Test
    fun theLullabyChosenOnTheBabyStationPlays() {
        val hub = AppScreens.start(online = true)
        val serverId = LullabiesDao().getAll().single().serverId
        val baby = openBabyStation(hub)
        val station = waitForScreen<BabyStationFragment>(baby)
        station.showMenu(station.requireView().findViewById(R.id.btnMenuWaiting))
        idle()
        tap(baby, baby.getString(R.string.lullabies_title))

        val player = waitForScreen<LullabyPlayerFragment>(baby)
        tap(baby, baby.getString(R.string.lullaby_lullaby_brahms))
        tap(baby, baby.getString(R.string.button_play))

        waitFor("the baby station plays it") { babyPlayer.player.player.running }
        assertEquals(serverId, babyPlayer.player.lullaby.serverId)
        waitFor("its player says so") { player.binding.tvState.text == baby.getString(R.string.lullaby_state_playing) }
        tap(baby, baby.getString(R.string.button_stop))
        waitFor("it stops") { !babyPlayer.player.player.running }
        waitFor("its player says so") { player.binding.tvState.text == baby.getString(R.string.lullaby_state_stopped) }
    }

    @Test
    fun theParentPlaysALullabyOfTheAccountButNotAnUnknownOne() {
        val hub = AppScreens.start(online = true)
        val serverId = LullabiesDao().getAll().single().serverId
        openBabyStation(hub)
        val babyJid = AppSession.getInstance().jid.asString().toString()
        fun askToPlay(id: String): String {
            val uuid = UUID.randomUUID().toString()
            parent!!.send(babyJid, PbComm.Envelope.newBuilder().setRpcRequest(PbComm.RPCRequest.newBuilder().setUuid(uuid)
                .setPlayLullabyRpcRequest(PbComm.PlayLullabyRpcRequest.newBuilder()
                    .setLullabyPlayerSettings(PbComm.LullabyPlayerSettings.newBuilder().setServerId(id).setVolume(1.0)))).build())
            return uuid
        }
        fun answer(uuid: String) = parent!!.received.firstOrNull { it.hasRpcResponse() && it.rpcResponse.uuid == uuid }
            ?.rpcResponse?.playLullabyRpcResponse?.result

        val unknown = askToPlay("no-such-lullaby")
        waitFor("the unknown one is refused") { answer(unknown) != null }
        assertEquals(PbComm.PlayLullabyRpcResponse.Result.NOT_AVAILABLE, answer(unknown))
        assertEquals(false, babyPlayer.player.player.running)

        val known = askToPlay(serverId)
        waitFor("the account's one is taken") { answer(known) != null }
        assertEquals(PbComm.PlayLullabyRpcResponse.Result.PREPARING, answer(known))
        waitFor("the baby station plays it") { babyPlayer.player.player.running }
        assertEquals(serverId, babyPlayer.player.lullaby.serverId)
    }
}
