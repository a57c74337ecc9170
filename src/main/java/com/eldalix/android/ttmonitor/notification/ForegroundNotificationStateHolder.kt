package com.eldalix.android.ttmonitor.notification

/**
 * Holds data on the current foreground notification state.
 */
object ForegroundNotificationStateHolder {

    var currentType: ForegroundNotificationType? = null
    val currentState = HashMap<String, Any?>()

    /**
     * Check if foreground notification configuration data has changed
     *
     * @param type new notification type
     * @param newState new state of notification
     * @return true when the state has changed, otherwise false
     */
    fun hasChanged(type: ForegroundNotificationType, newState: Map<String, Any?>): Boolean {
        if (currentType != type) return true

        val newStateKeys = newState.keys
        val currentStateKeys = currentState.keys

        // With equal sizes, finding every new key in the current state proves both key sets are
        // equal.
        if (currentStateKeys.size != newStateKeys.size) return true

        // containsKey tells a missing key apart from a key stored with a null value.
        return !newStateKeys.all { currentState.containsKey(it) && newState[it] == currentState[it] }
    }

    /**
     * Update notification state and type
     *
     * @param type new notification type
     * @param newState new state of notification
     */
    fun updateState(type: ForegroundNotificationType, newState: Map<String, Any?>) {
        // Entries are copied into the holder's own map, so later changes to the caller's map do
        // not alter the stored state.
        currentState.clear()
        newState.forEach {
            currentState[it.key] = it.value
        }

        currentType = type
    }

}
