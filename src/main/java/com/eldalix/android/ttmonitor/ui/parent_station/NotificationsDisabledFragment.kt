package com.eldalix.android.ttmonitor.ui.parent_station

import android.os.Bundle
import android.view.View
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentNotificationsDisabledBinding
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment

/**
 * The parent station's page when the app may not post notifications (destination
 * `notificationsDisabledFragment`): close, open the system's notification settings, or read why.
 */
class NotificationsDisabledFragment : BaseFragment(R.layout.fragment_notifications_disabled) {

    val binding: FragmentNotificationsDisabledBinding by viewBinding(FragmentNotificationsDisabledBinding::class.java)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.animationView.addLottieOnCompositionLoadedListener(SmallViewHidingListener(this, 0))
        binding.btnClose.setOnClickListener(NotificationsDisabledClickListener(this, 0))
        binding.btnOpenSettings.setOnClickListener(NotificationsDisabledClickListener(this, 1))
        binding.btnWhy.setOnClickListener(NotificationsDisabledClickListener(this, 2))
    }
}
