/*
 * Handles taps on the battery-optimization help screen, choosing one of three behaviours from the
 * integer action fixed at construction: 0 opens a dialog fragment, 1 asks the system to exempt
 * this app from battery optimization, and any other value opens a feedback mail.
 */
package com.eldalix.android.ttmonitor.ui.help

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.view.View
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.android.ttmonitor.ui.dialogs.BatteryOptimizationDialogFragment
import com.eldalix.android.ttmonitor.utils.UserFeedbackUtils

/**
 * The fragment supplies both the fragment manager that hosts the dialog and the activity used to
 * start the settings intent or the mail.
 */
class BatteryOptimizationClickListener(
    private val fragment: FaqBatteryOptimizationFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val dialog = BatteryOptimizationDialogFragment()
                dialog.show(fragment.parentFragmentManager, "BatteryOptimizationDialogFragment")
            }
            1 -> {
                val activity = fragment.requireActivity()
                // The exemption request exists only from API 23 (M), so on older systems this tap
                // does nothing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return
                }
                val powerManager: PowerManager? = Core.getAppContext().getSystemService("power") as PowerManager?
                if (powerManager == null) {
                    return
                }
                val appPackageName = Core.getAppContext().packageName
                // An app that is already exempt returns early, so the system prompt appears only
                // while the exemption is still missing.
                if (powerManager.isIgnoringBatteryOptimizations(appPackageName)) {
                    return
                }
                val intent = Intent().apply {
                    this.action = "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"
                    // The request must name the target app through a package: URI, which here is
                    // the app's own package name.
                    data = Uri.parse("package:$appPackageName")
                }
                try {
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
            }
            else -> UserFeedbackUtils.openFeedbackMailto(
                    fragment.requireActivity(),
                    "Battery optim"
                )
        }
    }
}
