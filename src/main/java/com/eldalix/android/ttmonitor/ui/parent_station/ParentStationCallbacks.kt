/*
 * Adapts a fragment to two callbacks: a boolean activity result and WebRTC debug info. Each method
 * casts the held fragment to a different type. One instance therefore works only for the method
 * that matches its fragment, and any other call throws ClassCastException.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import androidx.activity.result.ActivityResultCallback
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.webrtcstats.WebRtcDebugInfo
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.webrtcstats.WebRtcDebugInfoCallback

class ParentStationCallbacks (
    private val fragment: BaseFragment
) : ActivityResultCallback<Boolean>, WebRtcDebugInfoCallback {

    /**
     * The granted flag is ignored, so the permission screen closes whether or not permission was
     * given.
     */
    override fun onActivityResult(permissionGranted: Boolean) {
        with(fragment as NotificationsPermissionFragment) {
            findNavController().popBackStack()
        }
    }

    override fun onWebRtcDebugInfo(debugInfo: WebRtcDebugInfo) {
        with(fragment as ParentStationFragment) {
            // Hands the info to the UI thread as task 0. When the fragment has no activity, the
            // info is dropped.
            activity?.runOnUiThread(ParentStationTaskRunnable(this, 0, debugInfo))
        }
    }
}
