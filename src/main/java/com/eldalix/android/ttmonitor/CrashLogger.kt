package com.eldalix.android.ttmonitor

import android.content.Context
import android.content.SharedPreferences
import java.util.Calendar

object CrashLogger {

    val prefs: SharedPreferences = MyApp.getContext().getSharedPreferences("crashLogger", Context.MODE_PRIVATE)

    fun currentTimeSlot(): String {
        val calendar = Calendar.getInstance()
        // At 9:07 this gives "9:5". Minutes are not zero-padded, and the date is not part of the
        // key, so the same slot on any day shares it.
        return "${calendar[Calendar.HOUR_OF_DAY]}:${calendar[Calendar.MINUTE] / 5 * 5}"
    }

    // Counts crashes per five-minute slot; the first crash in a new slot drops all older counts.
    fun logCrash(throwable: Throwable) {
        val timeSlot = currentTimeSlot()
        val logCount = prefs.getInt(currentTimeSlot(), 0)
        val editor = prefs.edit()

        // SharedPreferences applies clear() before any puts in the same edit, so the new count
        // below survives the wipe.
        if (logCount == 0) {
            editor.clear()
        }

        // The stored count for a slot starts at 1.
        editor.putInt(timeSlot, logCount + 1)
        editor.apply()

    }
}
