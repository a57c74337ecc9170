/*
 * Adapts a lambda to a LiveData Observer, and through FunctionAdapter lets adapters that wrap the
 * same function instance count as equal.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class PSPreviewVideoFragmentObserverAdapter(val function: (value: Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function(value)
    }

    /**
     * Requires the other object to be both an Observer and a FunctionAdapter, then compares the
     * wrapped functions; hashCode uses the same function so the two stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*> || other !is FunctionAdapter)
            return false

        return function == other.functionDelegate
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }

    override val functionDelegate: Function<*>
        get() = function
}
