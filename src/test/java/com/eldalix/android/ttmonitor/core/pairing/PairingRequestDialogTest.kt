package com.eldalix.android.ttmonitor.core.pairing

import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.activity.BaseConnectedFragmentActivity
import com.eldalix.android.ttmonitor.core.AndroidPairingRequestReceiver
import com.eldalix.android.ttmonitor.event.Events
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The answer to another device's pairing request: the question the request's key asks, what its
 * buttons do, and the request's later failure or cancel on the same dialog.
 */
@RunWith(RobolectricTestRunner::class)
class PairingRequestDialogTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        .also { it.setTheme(R.style.MyMaterialTheme) }
    private val dialog = ConfirmPairingDialog(activity)
    private val calls = mutableListOf<String>()

    @After
    fun clearPairingState() {
        BaseConnectedFragmentActivity.pendingPairingRequest = null
        BaseConnectedFragmentActivity.pairingInProgress = false
        BaseConnectedFragmentActivity.declinePairingRequests = false
    }

    private fun request(key: String, family: String? = "") = Events.PairingRequest(
        key, "Device B", DeviceType.android, family, false,
        SimpleCallback { calls += "accept" }, SimpleCallback { calls += "reject" }
    )

    private fun shown(id: Int) = dialog.dialog!!.findViewById<TextView>(id)!!

    @Test
    fun pairAcceptsTheRequestAndRejectClosesItAndForgetsIt() {
        dialog.show(request("should_accept_initial_pairing"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.wizard_bs_paring_confirmation_initial_pairing_question, "Device B"), shown(R.id.tvMessage).text)
        assertSame(dialog.currentRequest, BaseConnectedFragmentActivity.pendingPairingRequest)

        shown(R.id.btnOk).performClick()
        assertEquals(listOf("accept"), calls)
        assertTrue(BaseConnectedFragmentActivity.pairingInProgress)
        // Waiting for the pairing to end, the dialog shows its progress instead of its buttons.
        assertFalse(shown(R.id.btnOk).isShown)

        dialog.show(request("should_accept_devices_pairing", "Smith"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.wizard_pairing_request_confirmation_devices_pairing, "Device B", " (Smith)"), shown(R.id.tvMessage).text)
        (shown(R.id.btnCancel) as Button).performClick()
        assertEquals(listOf("accept", "reject"), calls)
        assertFalse(dialog.dialog!!.isShowing)
        assertEquals(null, BaseConnectedFragmentActivity.pendingPairingRequest)
    }

    @Test
    fun aFailedPairingOffersRetryAndACancelClosesTheQuestion() {
        dialog.show(request("did_fail_pairing"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.dialog_message_paring_failed), shown(R.id.tvMessage).text)
        assertEquals(activity.getString(R.string.button_retry), shown(R.id.btnOk).text)
        shown(R.id.btnOk).performClick()
        assertEquals(listOf("accept"), calls)

        dialog.show(request("did_cancel_pairing"))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.dialog!!.isShowing)
    }

    @Test
    fun requestsArrivingWhileDecliningAreRejectedAtOnce() {
        BaseConnectedFragmentActivity.declinePairingRequests = true
        AndroidPairingRequestReceiver.dispatchPairingRequest(request("should_accept_initial_pairing"))
        assertEquals(listOf("reject"), calls)
    }
}
