package com.eldalix.android.ttmonitor.view

/**
 * Told when the soft keyboard has opened (ActionRunnable kind 2, posted 10 ms after it opens) and
 * when it has closed (KeyboardVisibilityListener).
 */
interface OnSoftKeyboardShowListener {
    fun showButtonsDelayed()
    fun hideButtons()
}
