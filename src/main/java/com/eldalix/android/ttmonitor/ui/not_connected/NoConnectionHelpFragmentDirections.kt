/*
 * Describes the navigation action from the no-connection help screen to the web view, with the URL
 * to open as its argument.
 */
package com.eldalix.android.ttmonitor.ui.not_connected

import android.os.Bundle
import androidx.navigation.NavDirections
import com.eldalix.android.ttmonitor.R

class NoConnectionHelpFragmentDirections private constructor() {
  companion object {
    fun actionNoConnectionHelpFragmentToWebViewFragment(url: String): NavDirections =
        ActionNoConnectionHelpFragmentToWebViewFragment(url)
  }

  private data class ActionNoConnectionHelpFragmentToWebViewFragment(
    private val url: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_noConnectionHelpFragment_to_webViewFragment

    /**
     * Builds a new Bundle on each access; the destination must read the URL under the same "url"
     * key.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      result.putString("url", this.url)
      return result
    }
  }
}
