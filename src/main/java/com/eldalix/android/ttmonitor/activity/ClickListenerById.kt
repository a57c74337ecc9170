package com.eldalix.android.ttmonitor.activity

import android.view.View
import com.eldalix.android.ttmonitor.BusProvider
import com.eldalix.android.ttmonitor.event.Events

/**
 * Click listener whose action is chosen by kind: 1 is the stop button of an activity-log sound,
 * 3 the stop button of a lullaby's player in a lullaby list; each stops its player through the
 * bus. The other kinds come with their screens.
 */
class ClickListenerById(private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            1 -> BusProvider.post(Events.StopActivityLogPlayer())
            3 -> BusProvider.post(Events.StopLullabyPlayer())
        }
    }
}
