package com.eldalix.android.ttmonitor.ui.parent_station

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment

/** Why the parent station needs notifications (destination `notificationsExplanationFragment`). */
class NotificationsExplanationFragment : BaseFragment(R.layout.fragment_notifications_explanation) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btnClose).setOnClickListener(NavigationClickListener(0, this))
    }
}
