package com.eldalix.android.ttmonitor.ui.wizard

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.eldalix.android.ttmonitor.R
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseConfiguration
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseSingleton
import java.net.InetAddress
import java.time.Duration
import java.util.Locale
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The family-account forms: what they refuse before anything is sent, and how the server's refusal
 * of a sign-up or a log-in is told (Parse server on 127.0.0.1).
 */
@RunWith(RobolectricTestRunner::class)
class AccountFormTest {
    private val server = MockWebServer()
    private lateinit var configuration: ParseConfiguration
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        .also { it.setTheme(R.style.MyMaterialTheme) }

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

    private fun <T : Fragment> show(fragment: T): T {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** Runs the app until a dialog shows; its message (the server answers on its own thread). */
    private fun dialogMessage(): String? {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.let { return it.text.toString() }
            Thread.sleep(20)
        }
        return null
    }

    @Test
    fun signUpNamesEachInvalidFieldAndSendsNothing() {
        val form = show(WizardCreateFamilyAccountFragment())
        form.binding.emailEditText.setText("not-an-email")
        form.binding.passwordEditText.setText("  abc ")
        form.binding.submitButton.performClick()

        assertEquals(activity.getString(R.string.entered_email_is_not_valid), form.binding.emailInputLayout.error)
        // Trimmed, "abc" is shorter than five characters.
        assertEquals(activity.getString(R.string.entered_password_is_to_short, 5), form.binding.passwordInputLayout.error)
        assertEquals(activity.getString(R.string.entered_family_name_is_not_valid), form.binding.familyNameInputLayout.error)
        assertTrue(form.binding.submitButton.isEnabled)
        assertEquals(0, server.requestCount)
    }

    /** Submits the sign-up form with this email; the server answers that the account exists. */
    private fun signUpTaken(email: String): WizardCreateFamilyAccountFragment {
        server.enqueue(MockResponse().setResponseCode(400).setBody("{\"code\":202,\"error\":\"Account already exists for this username.\"}"))
        val form = show(WizardCreateFamilyAccountFragment())
        form.binding.familyNameEditText.setText("Smith")
        form.binding.emailEditText.setText(email)
        form.binding.passwordEditText.setText("secret1")
        form.binding.submitButton.performClick()
        return form
    }

    @Test
    fun signUpWithAnEmailTakenTellsTheAccountExists() {
        val form = signUpTaken("Smith@Example.com")

        assertEquals(activity.getString(R.string.dialog_signup_failed_already_exists_subtitle), dialogMessage())
        assertTrue(server.takeRequest().body.readUtf8().contains("\"email\":\"smith@example.com\""))
        assertTrue(form.binding.submitButton.isEnabled)
    }

    @Test
    fun logInRefusedForItsPasswordTellsBadEmailOrPassword() {
        val form = show(WizardLoginWithFamilyAccountFragment())
        form.binding.loginButton.performClick()
        assertEquals(activity.getString(R.string.entered_email_is_not_valid), form.binding.emailLayout.error)
        assertEquals(activity.getString(R.string.entered_password_is_not_valid), form.binding.passwordLayout.error)
        assertEquals(0, server.requestCount)

        server.enqueue(MockResponse().setResponseCode(400).setBody("{\"code\":101,\"error\":\"Invalid username/password.\"}"))
        form.binding.email.setText("smith@example.com")
        form.binding.password.setText("wrong")
        form.binding.loginButton.performClick()
        assertNull(form.binding.emailLayout.error)
        assertEquals(activity.getString(R.string.bad_email_or_password_dialog_message), dialogMessage())
    }

    @Test
    fun anEmailWithACapitalIIsSignedUpAndLoggedInRootLowercasedInATurkishLocale() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.forLanguageTag("tr-TR"))
        try {
            signUpTaken("INFO@EXAMPLE.COM")
            assertEquals(activity.getString(R.string.dialog_signup_failed_already_exists_subtitle), dialogMessage())
            // A Turkish lowercase would give a dotless "ınfo@example.com".
            val registered = JSONObject(server.takeRequest().body.readUtf8()).getString("email")
            assertEquals("info@example.com", registered)

            // Logging in, typed the same way, names the same address (the server's answer does not matter here).
            ShadowDialog.reset()
            server.enqueue(MockResponse().setResponseCode(400).setBody("{\"code\":101,\"error\":\"Invalid username/password.\"}"))
            val logIn = show(WizardLoginWithFamilyAccountFragment())
            logIn.binding.email.setText("INFO@EXAMPLE.COM")
            logIn.binding.password.setText("secret1")
            logIn.binding.loginButton.performClick()
            assertEquals(activity.getString(R.string.bad_email_or_password_dialog_message), dialogMessage())
            assertEquals(registered, JSONObject(server.takeRequest().body.readUtf8()).getString("username"))
        } finally {
            Locale.setDefault(locale)
        }
    }
}
