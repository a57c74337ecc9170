package com.eldalix.android.ttmonitor.ui.dialogs

import android.os.Bundle
import com.eldalix.android.ttmonitor.R

/**
 * Shown over the screen while the connection to the server is lost; the activity dismisses it
 * when the connection is back. It cannot be cancelled by the user.
 */
class ConnectionLostPopupDialogFragment : AbstractPopupDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun getTitle(): String = getString(R.string.connection_lost_title)
    override fun getMessage(): String = getString(R.string.connection_lost_message)
    override fun getPrimaryButtonText(): String? = null
}
