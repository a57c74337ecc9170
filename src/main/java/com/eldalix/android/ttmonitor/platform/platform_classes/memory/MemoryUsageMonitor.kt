/*
 * Reports Java heap and native heap figures in mebibytes, rounded to two decimals, to the optional
 * callback whenever memoryChecker runs. The handler targets the main looper, so posting
 * memoryChecker to it runs the report on the main thread.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.memory

import android.os.Debug
import android.os.Handler
import android.os.Looper

class MemoryUsageMonitor {

    interface MemoryUsageCallback {
        fun onMemoryUsage(
            usedMemoryInMebibyte: Float,
            totalMemoryInMebibyte: Float,
            freeMemoryInMebibyte: Float,
            nativeHeapMemoryInMebibyte: Float,
            maxMemoryInMebibyte: Float
        )
    }

    val handler = Handler(Looper.getMainLooper())

    val runtime = Runtime.getRuntime()

    var callback: MemoryUsageCallback? = null

    /**
     * With no callback set, running this does nothing.
     */
    val memoryChecker = Runnable {
        callback?.onMemoryUsage(
            getUsedMemory(),
            Math.rint((runtime.totalMemory() * 100f / 1048576f).toDouble()).toFloat() / 100f,
            Math.rint((runtime.freeMemory() * 100f / 1048576f).toDouble()).toFloat() / 100f,
            getNativeHeapMemory(),
            Math.rint((runtime.maxMemory() * 100f / 1048576f).toDouble()).toFloat() / 100f
        )
    }

    /**
     * Each value is bytes times 100 over 1048576, rounded with Math.rint and then divided by 100.
     * For example, 52428800 used bytes give 5000 and then 50.0; used memory is total minus free
     * heap.
     */
    companion object {

        // values are in mebibytes, rounded to two decimal places
        fun getUsedMemory() =
            Math.rint(((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) * 100f / 1048576f).toDouble())
                .toFloat() / 100f

        /**
         * Reads bytes allocated on the native heap, which the Java heap figures leave out.
         */
        fun getNativeHeapMemory() =
            Math.rint((Debug.getNativeHeapAllocatedSize() * 100f / 1048576f).toDouble()).toFloat() / 100f
    }
}
