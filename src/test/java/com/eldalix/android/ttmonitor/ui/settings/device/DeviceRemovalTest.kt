package com.eldalix.android.ttmonitor.ui.settings.device

import com.eldalix.ttm.backend.common.comm.core.utils.Jid
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseConfiguration
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseSingleton
import com.eldalix.ttm.backend.common.database.model.BaseDbDevice
import com.eldalix.ttm.backend.common.tasks.pairing.PairedDevicesManager
import com.eldalix.ttm.backend.common.tasks.pairing.PasswordRemovalCallback
import com.eldalix.ttm.backend.common.tasks.pairing.RemoveDeviceCallback
import com.eldalix.ttm.backend.common.tasks.pairing.RemoveDeviceError
import com.eldalix.ttm.backend.common.tasks.pairing.pairinggroups.PairingGroup
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice
import java.net.InetAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Removing one of the family's devices with the account password (Parse server on 127.0.0.1):
 * a wrong password and other failures are told apart and keep the device; a removal drops the
 * device's stored name and keeps the password for the next removal.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceRemovalTest {
    private val server = MockWebServer()
    private lateinit var configuration: ParseConfiguration
    private val results = LinkedBlockingQueue<Any>()
    private val callback = object : RemoveDeviceCallback {
        override fun onResult(requiresPairing: Boolean) {
            results.add(requiresPairing)
        }

        override fun onError(error: RemoveDeviceError) {
            results.add(error)
        }
    }
    private val device = XmppDevice("Device B", Jid.fromString("bbb__5@localhost/android"), PairingGroup.myDevices, false)

    @Before
    fun useLocalServer() {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        configuration = ParseSingleton.getInstance().configuration
        ParseSingleton.getInstance().configuration =
            ParseConfiguration("app-id", "http://127.0.0.1:${server.port}/parse", "", null)
    }

    @After
    fun stopServer() {
        ParseSingleton.getInstance().configuration = configuration
        server.shutdown()
    }

    private fun removeWith(manager: PairedDevicesManager, password: String, status: Int, body: String): Any {
        server.enqueue(MockResponse().setResponseCode(status).setBody(body))
        PasswordRemovalCallback(manager, device, callback).onValue(password)
        return results.poll(10, TimeUnit.SECONDS)!!
    }

    @Test
    fun refusalsAreToldApartAndOnlyARemovalDropsTheDevice() {
        val manager = PairedDevicesManager()
        manager.renameDevice(device, "Nursery") { }

        assertEquals(RemoveDeviceError.INCORRECT_PASSWORD, removeWith(manager, "wrong", 400, "{\"code\":101,\"error\":\"Invalid username/password.\"}"))
        assertEquals(RemoveDeviceError.FAILED, removeWith(manager, "secret", 400, "{\"code\":141,\"error\":\"deviceNotFound\"}"))
        assertNull(manager.cachedCredentials)
        // The cloud kept the device (no error, result false): its stored name stays.
        assertEquals(false, removeWith(manager, "secret", 200, "{\"result\":false}"))
        assertEquals("Nursery", manager.devicesDao.findByJid(device.jid.login)?.get(BaseDbDevice.customName))

        assertEquals(true, removeWith(manager, "secret", 200, "{\"result\":true}"))
        repeat(3) { server.takeRequest() }
        val body = server.takeRequest().body.readUtf8()
        assertTrue(body, body.contains("\"xmppLogin\":\"bbb__5\"") && body.contains("\"password\":\"secret\""))
        assertNull(manager.devicesDao.findByJid(device.jid.login))
        assertEquals("secret", manager.cachedCredentials)
    }
}
