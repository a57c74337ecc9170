/*
 * Builds a plain-text block of account, chat identity, device, OS and app version details and
 * hands it to a mail app. It can do so through a send chooser or through a mailto link. Both
 * sending paths use getVersionInfo for the message body and read the recipient from
 * MonitorsConfiguration. When no activity can take the intent, they show a short toast instead of
 * letting ActivityNotFoundException escape.
 */
package com.eldalix.android.ttmonitor.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.eldalix.android.ttmonitor.R
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppLoginManager
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration

object UserFeedbackUtils {
    @JvmStatic
    fun getVersionInfo(context: Context): String {
        // The text starts with a blank line and a dashed rule. The rule gets its trailing newline
        // only when an account line follows, because every later field begins with its own
        // newline.
        val sb = StringBuilder()
        val account = CloudAccount.getCurrentAccount()
        if (account != null) {
            sb.append("\n\n------\n")
            sb.append("Account: ").append(account.displayName)
        } else sb.append("\n\n------")
        // The JID is read only after hasValidAccount confirms a login; otherwise the literal N/A
        // is written.
        sb.append("\nJID: ").append(
            if (XmppLoginManager.getInstance().hasValidAccount()) {
                XmppLoginManager.getInstance().jid.full
            } else {
                "N/A"
            }
        )
        sb.append("\nDevice: ")
        val manufacturer = Build.MANUFACTURER
        var model = Build.MODEL
        // The comparison is case-sensitive, and the maker is prefixed only when the model does not
        // already start with it, with its first letter upper-cased. For example, manufacturer
        // "acme" and model "X1" give "Acme X1".
        if (!model.startsWith(manufacturer)) {
            model = manufacturer.replaceFirstChar {
                if (!it.isUpperCase()) it.uppercaseChar() else it
            } + " " + model
        }
        sb.append(model)
        sb.append("\nOS: Android ").append(Build.VERSION.RELEASE).append(" (API ")
            .append(Build.VERSION.SDK_INT).append(")")
        sb.append("\nVersion: ")
        // This stays an empty string if the lookup throws; a null versionName from the package
        // info is appended by StringBuilder as the text null.
        var versionName: String? = ""
        try {
            versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            // can't happen, the package exists
        }
        sb.append(versionName).append(" (")
        // This is a second lookup of the same package info; a failure leaves 0 inside the
        // parentheses, e.g. "Version: 1.2 (0)".
        var versionCode = 0
        try {
            versionCode =
                context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            // can't happen, the package exists
        }
        sb.append(versionCode).append(")")
        return sb.toString()
    }

    @JvmStatic
    fun sendFeedbackEmail(context: Context, subject: String?) {
        // ACTION_SEND with the message/rfc822 type asks for apps that handle mail messages.
        val email = Intent(Intent.ACTION_SEND)
        email.type = "message/rfc822"
        // EXTRA_EMAIL takes an array of addresses, so the single configured address is wrapped in
        // one.
        email.putExtra(
            Intent.EXTRA_EMAIL,
            arrayOf(MonitorsConfiguration.getInstance().feedbackEmail)
        )
        email.putExtra(Intent.EXTRA_SUBJECT, subject)
        // Provide some helpful debugging information
        email.putExtra(Intent.EXTRA_TEXT, getVersionInfo(context))

        // Now send it out
        try {
            // Any ActivityNotFoundException from startActivity is caught below and turned into a
            // toast.
            context.startActivity(Intent.createChooser(email, "Send mail..."))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT)
                .show()
        }
    }

    @JvmStatic
    fun openFeedbackMailto(activity: FragmentActivity, topic: String?) {
        // Unlike sendFeedbackEmail, the subject comes from a string resource and the caller's
        // topic goes into the body.
        val subject = activity.getString(R.string.feedback_email_subject)
        val versionInfo = getVersionInfo(activity)
        val address: String = MonitorsConfiguration.getInstance().feedbackEmail
        // The body starts with a left-to-right mark and a newline, then the version block, then a
        // Topic line only when topic is non-null. A null topic leaves the body ending in a bare
        // newline.
        val body = "\u200e\n" + versionInfo + "\n" + (if (topic != null) "Topic: $topic" else "")
        // Subject and body are percent-encoded with Uri.encode so spaces, newlines and ampersands
        // cannot break the query; the address is inserted as is.
        val uriString =
            "mailto:" + address + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body)
        // ACTION_SENDTO with a mailto URI is matched only by apps that handle mailto links.
        val mailto = Intent(Intent.ACTION_SENDTO)
        mailto.data = Uri.parse(uriString)
        try {
            activity.startActivity(mailto)
        } catch (exception: ActivityNotFoundException) {
            // If no app handles mailto, the user sees the localized no_mail_client_message
            // instead.
            Toast.makeText(
                activity,
                activity.getString(R.string.no_mail_client_message),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
