package com.eldalix.android.ttmonitor.extensions

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.helpers.BackPressedCallback
import kotlinx.coroutines.launch

/**
 * Navigates only when the current destination knows the action, so a second tap that arrives
 * after the first one already left the screen is ignored instead of throwing.
 */
fun Fragment.navigateSafely(directions: NavDirections, navOptions: NavOptions?) {
    val navController = findNavController()
    val destination = navController.currentDestination ?: return
    if (destination.getAction(directions.actionId) != null || navController.graph.findNode(directions.actionId) != null) {
        navController.navigate(directions, navOptions)
    }
}

fun Fragment.navigateTo(directions: NavDirections, navOptions: NavOptions?) {
    findNavController().navigate(directions, navOptions)
}

/** Navigates by an action or destination id. */
fun Fragment.navigateTo(@IdRes id: Int) {
    findNavController().navigate(id)
}

/** Runs [block] once the fragment is resumed (at once when it already is). */
fun Fragment.whenFragmentResumed(block: () -> Unit) {
    lifecycleScope.launch { lifecycle.withResumed(block) }
}

/** Handles back presses while this fragment is started; removed when it is destroyed. */
fun Fragment.addBackPressedCallback(backPressedCallback: BackPressedCallback) {
    requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
}

fun Fragment.addBackPressedAction(action: () -> Unit) {
    addBackPressedCallback(BackPressedCallback(action))
}
