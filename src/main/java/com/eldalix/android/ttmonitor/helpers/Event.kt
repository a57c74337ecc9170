package com.eldalix.android.ttmonitor.helpers

/**
 * A one-time event carried by LiveData: an observer that comes back (a new view of the screen)
 * does not handle the last event a second time.
 */
class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    /** The content, once; null after it was handled. */
    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) return null
        hasBeenHandled = true
        return content
    }

    /** The content, whether handled or not. */
    fun peekContent(): T = content
}
