/*
 * Wraps a lambda as an untyped success listener and passes each result straight through, so
 * callers must cast it.
 */
package com.eldalix.android.ttmonitor.app_update

import com.google.android.play.core.tasks.OnSuccessListener

class SuccessCallbackAdapter(private val callback: (Any?) -> Unit) : OnSuccessListener<Any?> {

    override fun onSuccess(result: Any?) {
        callback.invoke(result)
    }
}
