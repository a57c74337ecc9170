package com.eldalix.android.ttmonitor.ui.baby_station

import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.ui.settings.AppScreens
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.idle
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.tap
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.waitFor
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.waitForScreen
import com.eldalix.android.ttmonitor.ui.settings.lullaby.LullabyPlayerFragment
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesDao
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pb.PbComm
import java.util.UUID

/**
 * Job 18 on the baby station, from the start against the local backend: the account's lullaby
 * (a new account's, Brahms from the library) plays on the baby station, chosen on its own lullaby
 * player or asked for by the paired parent.
 */
@RunWith(RobolectricTestRunner::class)
class BabyStationLullabyTest : PairedBabyStationTest() {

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
