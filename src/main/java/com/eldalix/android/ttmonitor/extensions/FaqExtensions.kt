package com.eldalix.android.ttmonitor.extensions

import androidx.appcompat.widget.Toolbar
import com.android.tappytaps.faq.library.main.model.Topic
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R

/** The help topic's title in the app's language; an unknown topic shows its key. */
fun Topic.localizedTitle(): String {
    val context = MyApp.appContext
    val id = context.resources.getIdentifier("faq_topic_$key", "string", context.packageName)
    return if (id != 0) context.getString(id) else key
}

/** The toolbar's back arrow, running [action] when tapped. */
fun Toolbar.setNavigationClick(action: () -> Unit) {
    setNavigationIcon(R.drawable.ic_arrow_back)
    setNavigationOnClickListener { action() }
}
