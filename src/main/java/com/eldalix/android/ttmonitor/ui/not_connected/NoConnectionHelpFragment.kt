/*
 * Fills in the three steps of a help screen for a lost connection. Steps 2 and 3 are HTML strings
 * with URLs from MonitorsConfiguration inserted into them, and they become styled, clickable
 * links. Tapping any link opens the in-app web view fragment with that URL.
 */
package com.eldalix.android.ttmonitor.ui.not_connected

import android.text.SpannableString
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.stylizeLinks
import com.eldalix.android.ttmonitor.ui.help.BaseThreeStepsHelpFragment
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration
import me.saket.bettermovementmethod.BetterLinkMovementMethod

class NoConnectionHelpFragment : BaseThreeStepsHelpFragment() {

	override fun getTitle(): String {
		return getString(R.string.no_connection_title)
	}

	override fun bindStepViews(step1: TextView, step2: TextView, step3: TextView) {
		step1.text = getString(R.string.no_connection_step1_message)

		// Returning true marks the tap as handled, so BetterLinkMovementMethod does not run its
		// default link action.
		val onLinkClickListener = BetterLinkMovementMethod.OnLinkClickListener { _, url ->
			findNavController().navigate(
					NoConnectionHelpFragmentDirections.actionNoConnectionHelpFragmentToWebViewFragment(
							url
					)
			)
			true
		}

		// The URL is first inserted into the format string, and the result is then parsed as HTML
		// so its anchor becomes a link span.
		val step2Message = getString(
				R.string.no_connection_step2_message,
				MonitorsConfiguration.getInstance().connectionLostHelpURL
		)
		val step2MessageSpanned = HtmlCompat.fromHtml(step2Message, HtmlCompat.FROM_HTML_MODE_COMPACT)
		// Wrapping the Spanned in a SpannableString gives stylizeLinks a mutable copy to change.
		val step2MessageSpannable = SpannableString.valueOf(step2MessageSpanned)
		step2MessageSpannable.stylizeLinks()
		step2.text = step2MessageSpannable
		// linkifyHtml installs the movement method that makes the spans respond to taps; the
		// listener is set on the instance it returns.
		BetterLinkMovementMethod.linkifyHtml(step2).setOnLinkClickListener(onLinkClickListener)

		val step3Message = getString(
				R.string.no_connection_step3_message,
				MonitorsConfiguration.getInstance().statusPageURL
		)
		val step3MessageSpanned = HtmlCompat.fromHtml(step3Message, HtmlCompat.FROM_HTML_MODE_COMPACT)
		val step3MessageSpannable = SpannableString.valueOf(step3MessageSpanned)
		step3MessageSpannable.stylizeLinks()
		step3.text = step3MessageSpannable
		// Same steps for the status page link; both steps share one listener.
		BetterLinkMovementMethod.linkifyHtml(step3).setOnLinkClickListener(onLinkClickListener)
	}
}
