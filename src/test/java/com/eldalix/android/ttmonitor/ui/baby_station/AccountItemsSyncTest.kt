package com.eldalix.android.ttmonitor.ui.baby_station

import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.settings.AppScreens
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.textViews
import com.eldalix.android.ttmonitor.ui.settings.AppScreens.waitFor
import com.eldalix.android.ttmonitor.ui.settings.command.ManageCommandsFragment
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession
import com.eldalix.ttm.backend.monitors.database.model.BaseDbCommand
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandsDao
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesDao
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabySource
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pb.PbComm
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/**
 * Commands and lullabies sync between the account's devices, against the local backend: what
 * another device of the account (a paired phone) saves in the cloud reaches this device when that
 * device tells it to sync (the account sync's providers of MonitorsCloudAccountSyncItemsConfiguration).
 */
@RunWith(RobolectricTestRunner::class)
class AccountItemsSyncTest {

    private lateinit var phone: ParentPhone

    @Before
    fun setUp() = AppScreens.freshProcess()

    @After
    fun tearDown() = phone.close()

    private fun online() = AppScreens.start(online = true).also {
        phone = ParentPhone(ParseCurrentUser.instance.sessionToken)
        waitFor("the phone is on the roster", 30) { AppSession.getInstance().xmppClient.roster.devices.size == 1 }
    }

    /** The phone (with the account's session) calls a cloud function. */
    private fun cloud(function: String, params: JSONObject) =
        ParentPhone.call(function, params, ParseCurrentUser.instance.sessionToken).getJSONObject("result")

    /** A file uploaded to the backend, as a Parse file's JSON. */
    private fun upload(name: String, bytes: ByteArray): JSONObject {
        val http = URL(ParentPhone.PARSE.replace("/functions/", "/files/$name")).openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        http.setRequestProperty("X-Parse-Application-Id", "ttmonitor")
        http.setRequestProperty("X-Parse-Session-Token", ParseCurrentUser.instance.sessionToken)
        http.setRequestProperty("Content-Type", "audio/ogg")
        http.outputStream.use { it.write(bytes) }
        return JSONObject(http.inputStream.readBytes().decodeToString()).put("__type", "File")
    }

    private fun tellToSync(item: PbComm.CloudAccountSyncMessage.CloudAccountSyncItem) = phone.send(
        AppSession.getInstance().jid.asString().toString(),
        PbComm.Envelope.newBuilder().setMessage(PbComm.Message.newBuilder()
            .setCloudAccountSyncMessage(PbComm.CloudAccountSyncMessage.newBuilder().setItem(item))).build())

    @Test
    fun anotherDevicesCommandAndLullabyReachThisDevice() {
        val activity = online()
        val command = cloud("createCommand", JSONObject().put("uuid", UUID.randomUUID().toString()).put("name", "Heel")
            .put("icon", "sit").put("color", "command-tint3").put("audioDuration", 1200)
            .put("audioFile", upload("heel.ogg", ByteArray(64) { it.toByte() })))
        val lullaby = cloud("addLibraryLullaby", JSONObject().put("uuid", UUID.randomUUID().toString()).put("libraryIdentifier", "nature_rain"))

        tellToSync(PbComm.CloudAccountSyncMessage.CloudAccountSyncItem.COMMANDS)
        tellToSync(PbComm.CloudAccountSyncMessage.CloudAccountSyncItem.LULLABIES)
        waitFor("the command is here") { CommandsDao().allCommands.size == 1 }
        waitFor("the lullaby is here") { LullabiesDao().findByIdentifier(lullaby.getString("objectId")) != null }
        val stored = CommandsDao().allCommands.single()
        assertEquals(command.getString("objectId"), stored.get(BaseDbCommand.serverId))
        assertEquals(1200L, stored.get(BaseDbCommand.audioDuration))
        assertEquals(LullabySource.LIBRARY, LullabiesDao().findByIdentifier(lullaby.getString("objectId"))!!.source)

        AppScreens.openSettingsPage<ManageCommandsFragment>(activity, R.string.title_commands)
        waitFor("the commands list it") { textViews(activity, "Heel").isNotEmpty() }
    }
}
