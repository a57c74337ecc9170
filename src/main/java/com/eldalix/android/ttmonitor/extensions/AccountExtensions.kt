package com.eldalix.android.ttmonitor.extensions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.activity.MainActivity
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Logs the family account out of this device: the session is dropped (the app session ends with
 * it) and the home hub shows again, which connects again without an account.
 */
fun FragmentActivity.logout() {
    ParseCurrentUser.instance.logout()
    if (this is MainActivity) {
        findNavController(R.id.nav_host_fragment).popBackStack(R.id.mainFragment, false)
    } else {
        MainActivity.start(this)
    }
}

/** Runs [block] on the main thread while the fragment's view exists. */
fun Fragment.launchInLifecycleScope(block: suspend CoroutineScope.() -> Unit) {
    viewLifecycleOwner.lifecycleScope.launch(block = block)
}
