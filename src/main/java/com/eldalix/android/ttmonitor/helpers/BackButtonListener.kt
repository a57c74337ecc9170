package com.eldalix.android.ttmonitor.helpers

/**
 * Lets a screen consume a back press. Returning false leaves it to the default handling.
 */
interface BackButtonListener {
    /**
     * @return 'boolean' - in case we handle the back event and don't want to pass it to super - return true
     */
    fun handleBack(): Boolean
}
