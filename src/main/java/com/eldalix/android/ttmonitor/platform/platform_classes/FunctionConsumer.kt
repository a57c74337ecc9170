/*
 * Adapts a Kotlin lambda to an RxJava Consumer; every mode value passes the item straight to the
 * callback.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes

import io.reactivex.functions.Consumer

class FunctionConsumer(private val mode: Int, private val callback: (Any?) -> Unit) : Consumer<Any?> {
    override fun accept(value: Any?) = when (mode) {
          0-> callback(value)
          1-> callback(value)
          else-> callback(value)
      }
}
