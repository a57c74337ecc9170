package com.eldalix.android.ttmonitor.helpers

import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R

/**
 * A library lullaby's title and icon by its identifier: the title is the string named
 * "lullaby_<identifier>", else the identifier itself; every lullaby has the lullaby icon.
 */
object LullabyHelper {

    @JvmStatic
    fun getTitle(identifier: String?): String {
        val context = MyApp.appContext
        val id = context.resources.getIdentifier("lullaby_$identifier", "string", context.packageName)
        return if (id != 0) context.getString(id) else identifier.orEmpty()
    }

    @JvmStatic
    fun getIconRes(identifier: String?): Int = R.drawable.ic_lullaby
}
