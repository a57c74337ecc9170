package com.eldalix.android.ttmonitor.extensions

import androidx.activity.ComponentDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.eldalix.android.ttmonitor.helpers.BackPressedCallback

/**
 * Dialog Fragment already has very similar function [addCallback], but this one adds additional
 * function on whenResumed.
 */
fun DialogFragment.addBackPressedCallback(backPressedCallback: BackPressedCallback) {
    whenFragmentResumed {
        dialog.let {
            // A null dialog also fails this check and takes the Fragment fallback.
            if (it is ComponentDialog) {
                // Passing the fragment as lifecycle owner keeps the callback enabled only while it
                // is started and removes it when destroyed.
                it.onBackPressedDispatcher.addCallback(this@addBackPressedCallback, backPressedCallback)
            } else {
                // Falls back to the plain Fragment variant when the dialog has no back dispatcher
                (this@addBackPressedCallback as Fragment).addBackPressedCallback(backPressedCallback)
            }
        }
    }
}

fun DialogFragment.addBackPressedAction(action: () -> Unit) {
    addBackPressedCallback(BackPressedCallback(action))
}
