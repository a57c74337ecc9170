package com.eldalix.android.ttmonitor.extensions

import android.view.View

fun View.setOnClickAction(action: () -> Unit) {
    setOnClickListener { action() }
}
