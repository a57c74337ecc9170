package com.eldalix.android.ttmonitor.extensions

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController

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
