package com.eldalix.android.ttmonitor.extensions

import androidx.annotation.IdRes
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.helpers.BackPressedCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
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

fun Fragment.navigateSafe(directions: NavDirections, navOptions: NavOptions?) = navigateSafely(directions, navOptions)

fun Fragment.safeNavigate(directions: NavDirections, navOptions: NavOptions?) = navigateSafely(directions, navOptions)

fun Fragment.navigate(directions: NavDirections, navOptions: NavOptions?) = navigateTo(directions, navOptions)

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

fun Fragment.runWhenResumed(action: () -> Unit) = whenFragmentResumed(action)

fun Fragment.onBackPressed(action: () -> Unit) = addBackPressedAction(action)

fun Fragment.setOnBackPressedAction(action: () -> Unit) = addBackPressedAction(action)

fun Fragment.setOnBackPressedListener(action: () -> Unit) = addBackPressedAction(action)

/** Runs [block] in the fragment's lifecycle scope (main thread; cancelled when it is destroyed). */
fun Fragment.launchOnLifecycle(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launch(block = block)

fun Fragment.launchInFragment(block: suspend CoroutineScope.() -> Unit): Job = launchOnLifecycle(block)

/** Runs [block] while the fragment's view exists (cancelled when the view is destroyed). */
fun Fragment.launchWithViewLifecycleOwner(block: suspend CoroutineScope.() -> Unit): Job =
    viewLifecycleOwner.lifecycleScope.launch(block = block)

/** Hides the soft keyboard shown for this fragment's window. */
fun Fragment.hideKeyboard() {
    val window = (this as? DialogFragment)?.dialog?.window ?: activity?.window ?: return
    val target = view ?: window.decorView
    WindowCompat.getInsetsController(window, target).hide(WindowInsetsCompat.Type.ime())
    target.clearFocus()
}

fun DialogFragment.hideSoftKeyboard() = hideKeyboard()

/**
 * Shows [fragment] in this fragment's place in [fragmentManager] (as a dialog where this one has no
 * container), under its class name as tag; with [addToBackStack] back comes here again.
 */
fun Fragment.transitToFragment(fragmentManager: FragmentManager, fragment: Fragment, addToBackStack: Boolean) {
    val transaction = fragmentManager.beginTransaction()
    if (id != 0) transaction.replace(id, fragment, fragment::class.java.simpleName) else transaction.add(fragment, fragment::class.java.simpleName)
    if (addToBackStack) transaction.addToBackStack(null)
    transaction.commit()
}

fun Fragment.showDialogFragment(fragmentManager: FragmentManager, dialogFragment: DialogFragment) {
    dialogFragment.show(fragmentManager, dialogFragment::class.java.simpleName)
}
