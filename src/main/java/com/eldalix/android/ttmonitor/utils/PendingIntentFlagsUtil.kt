package com.eldalix.android.ttmonitor.utils

import android.app.PendingIntent
import android.os.Build
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object PendingIntentFlagsUtil {
    @JvmOverloads
    @JvmStatic
    fun addMutabilityFlag(flags: Int = 0, mutable: Boolean = false): Int {
        var flags = flags
        val sdkVersion = Build.VERSION.SDK_INT
        if (!mutable && sdkVersion >= Build.VERSION_CODES.M) { // FLAG_IMMUTABLE is available since API 23
            flags = flags or PendingIntent.FLAG_IMMUTABLE
        }
        if (mutable && sdkVersion >= Build.VERSION_CODES.S) { // FLAG_MUTABLE is available since API 31
            flags = flags or PendingIntent.FLAG_MUTABLE
        }
        return flags
    }

    /** The given flags with the mutability flag (the notifications' broadcast intents). */
    @JvmStatic
    fun getFlags(flags: Int, mutable: Boolean): Int = addMutabilityFlag(flags, mutable)

    /** No flags but immutability (the notifications' activity intents). */
    @JvmStatic
    fun getDefaultFlags(): Int = addMutabilityFlag()
}
