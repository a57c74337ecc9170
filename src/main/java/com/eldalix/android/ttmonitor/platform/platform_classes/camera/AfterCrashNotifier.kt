package com.eldalix.android.ttmonitor.platform.platform_classes.camera

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.eldalix.android.ttmonitor.platform.service.BaseMonitorService
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.android.ttmonitor.ui.settings.avatar.AvatarEditFragment
import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback

/**
 * As a callback: the cameras are loaded; the capture the caller asked for starts now, with its callback
 * (which hears false when they could not be loaded, e.g. without camera permission).
 * As a runnable on a monitor service: kind 0 stops the service unless it went to the foreground again,
 * 1 and 2 show that the wake lock was released or acquired, 3 releases the wake lock unless a
 * connection came back. On an avatar editor: the failed save's dialog closes and the error shows.
 */
class AfterCrashNotifier private constructor(
    private val kind: Int,
    private val target: Any,
    private val extra: Any?
) : SimpleCallback, Runnable {

    constructor(manager: MyCameraManager, kind: Int, callback: BoolCallback?) : this(kind, manager, callback)

    constructor(kind: Int, service: BaseMonitorService) : this(kind, service, null)

    constructor(kind: Int, handler: BaseMonitorService.ServiceHandler) : this(kind, handler.service, null)

    constructor(dialog: AlertDialog, fragment: AvatarEditFragment) : this(0, fragment, dialog)

    override fun onDone() {
        val manager = target as MyCameraManager
        if (manager.state == MyCameraManager.CameraState.NOT_INITIALIZED) {
            (extra as BoolCallback?)?.onResult(false)
        } else {
            manager.startCapture(extra as BoolCallback?)
        }
    }

    override fun run() {
        if (target is AvatarEditFragment) {
            (extra as AlertDialog).dismiss()
            CommonDialog.PredefinedDialogs.showErrorDialog(target.requireActivity())
            return
        }
        val service = target as BaseMonitorService
        when (kind) {
            0 -> if (!BaseMonitorService.foregroundActive) service.stopSelf()
            1 -> Toast.makeText(service, "WakeLock released", Toast.LENGTH_SHORT).show()
            2 -> Toast.makeText(service, "WakeLock acquired", Toast.LENGTH_SHORT).show()
            else -> if (BaseMonitorService.xmppConnection == null) service.releaseWakeLock()
        }
    }
}
