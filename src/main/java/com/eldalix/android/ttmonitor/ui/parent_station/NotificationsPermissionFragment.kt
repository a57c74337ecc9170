package com.eldalix.android.ttmonitor.ui.parent_station

import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentNotificationsPermissionBinding
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment

/**
 * Asks for the permission to post notifications (destination `notificationsPermissionFragment`);
 * the system's answer, either way, closes the page.
 */
class NotificationsPermissionFragment : BaseFragment(R.layout.fragment_notifications_permission) {

    val binding: FragmentNotificationsPermissionBinding by viewBinding(FragmentNotificationsPermissionBinding::class.java)

    val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), ParentStationCallbacks(this))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.animationView.addLottieOnCompositionLoadedListener(SmallViewHidingListener(this, 1))
        binding.btnAllow.setOnClickListener(PermissionClickListener(this, 0))
        binding.btnNotNow.setOnClickListener(PermissionClickListener(this, 1))
    }
}
