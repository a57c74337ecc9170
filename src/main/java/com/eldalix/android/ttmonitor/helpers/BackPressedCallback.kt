package com.eldalix.android.ttmonitor.helpers

import androidx.activity.OnBackPressedCallback

/** A back press handler that runs [action] instead of the default back navigation. */
open class BackPressedCallback(private val action: () -> Unit) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        action()
    }
}

/** Swallows back presses: the screen cannot be left with the back button. */
object EmptyBackPressedCallback : BackPressedCallback({})
