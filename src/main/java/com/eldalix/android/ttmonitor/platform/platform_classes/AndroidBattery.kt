/*
 * Turns the system's sticky battery broadcast into BatteryStatus readings for the backend.
 * startMonitoring stores the outbound listener and reads the current broadcast at once. The same
 * broadcast can also arrive through onReceive. handleBatteryIntent converts each intent to a
 * status, and outbound is told only when the level or state changes from lastStatus.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper

import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.ttm.backend.common.tasks.battery.BatteryPlatformInbound
import com.eldalix.ttm.backend.common.tasks.battery.BatteryPlatformOutbound
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus

import pb.PbComm.BatteryStatus.BatteryState

class AndroidBattery : BroadcastReceiver(), BatteryPlatformInbound {
    var lastStatus: BatteryStatus? = null
    var outbound: BatteryPlatformOutbound? = null

    override fun startMonitoring(outbound: BatteryPlatformOutbound) {
        this.outbound = outbound
        // Reset so the first reading after each start is always reported.
        this.lastStatus = null

        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // A null receiver registers nothing and only returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null if there is none.
        val batteryStatus: Intent? = Core.appContext.registerReceiver(null, filter)
        batteryStatus?.let(::handleBatteryIntent)
    }

    fun handleBatteryIntent(intent: Intent) {
        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        // Full and not-charging are both reported as DISCHARGING. Only the charging status is
        // reported as CHARGING.
        val currentState = when (status) {
            BatteryManager.BATTERY_STATUS_CHARGING -> BatteryState.CHARGING
            BatteryManager.BATTERY_STATUS_DISCHARGING -> BatteryState.DISCHARGING
            BatteryManager.BATTERY_STATUS_FULL -> BatteryState.DISCHARGING
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> BatteryState.DISCHARGING
            else -> BatteryState.UNKNOWN
        }

        val rawLevel: Int = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale: Int = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        if (rawLevel == -1 || scale == -1) {
            // Level not available yet, read the sticky battery broadcast again later
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    Core.appContext.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                        ?.let(::handleBatteryIntent)
                }, 2000L
            )
            return
        }

        // Percent is computed in Float, then truncated. For example, level 45 of scale 50 gives
        // 90, and 199 of 200 gives 99, not 100.
        val calculatedValue = rawLevel.times(100).toFloat().div(scale.toFloat()).toInt()

        val lastStatus = lastStatus
        // If neither value changed, nothing is sent, so repeated identical broadcasts cause no
        // callback.
        if (lastStatus == null || calculatedValue != lastStatus.level || currentState != lastStatus.state) {
            val newStatus = BatteryStatus(calculatedValue, currentState)
            this.lastStatus = newStatus

            outbound?.onMeasured(newStatus)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        handleBatteryIntent(intent)
    }

    companion object {
        const val DEFAULT_STATUS = 0
    }
}
