/*
 * Turns Android battery intents into a BatteryStatus made of a percentage and a charge state. It
 * forwards that status to the registered outbound only when either part changes. register reads
 * the sticky ACTION_BATTERY_CHANGED intent right away. onReceive sends later broadcasts through
 * the same handleBatteryIntent path.
 */
package com.eldalix.android.ttmonitor.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.ttm.backend.app.tasks.stations.battery.BatteryPlatformInbound
import com.eldalix.ttm.backend.app.tasks.stations.battery.BatteryPlatformOutbound
import com.eldalix.ttm.backend.app.tasks.stations.battery.BatteryStatus
import pb.PbComm.BatteryStatus.BatteryState

class AndroidBattery : BroadcastReceiver(), BatteryPlatformInbound {

    var outbound: BatteryPlatformOutbound? = null

    private var lastStatus: BatteryStatus? = null

    override fun register(outbound: BatteryPlatformOutbound) {
        this.outbound = outbound
        // Cleared so that the first reading after registering is always forwarded.
        lastStatus = null

        val batteryStatus = MyApp.appContext
            .registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

        batteryStatus?.let {
            handleBatteryIntent(it)
        }
    }

    /**
     * NOT_CHARGING maps to CHARGING and FULL maps to DISCHARGING. A missing status, or any other
     * value, becomes UNKNOWN.
     */
    fun handleBatteryIntent(intent: Intent) {
        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        var state = BatteryState.DISCHARGING
        when (status) {
            BatteryManager.BATTERY_STATUS_CHARGING,
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> {
                state = BatteryState.CHARGING
            }
            BatteryManager.BATTERY_STATUS_DISCHARGING,
            BatteryManager.BATTERY_STATUS_FULL -> {
                state = BatteryState.DISCHARGING
            }
            else -> {
                state = BatteryState.UNKNOWN
            }
        }

        var level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        var scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

        if (level != -1 && scale != -1) {
            // Float division followed by truncation. For example, level 187 and scale 200 give
            // 18700 / 200 = 93.5, which becomes 93.
            val percentage = ((level * 100).toFloat() / scale).toInt()

            // Compares against the last forwarded status. When lastStatus is null, both
            // comparisons differ, so the first reading always passes.
            if (lastStatus?.level != percentage || lastStatus?.state != state) {
                lastStatus = BatteryStatus(percentage, state)

                lastStatus?.let { lastStatus ->
                    outbound?.let {
                        it.onBatteryStatusChanged(lastStatus)
                    }
                }
            }
        } else {
            // Level or scale missing, read the sticky battery intent again later
            Handler(Looper.getMainLooper()).postDelayed({
                // A retry that still lacks level or scale schedules another one, so retries repeat
                // every 2000 ms until both extras are present.
                val batteryStatus = MyApp.appContext
                    .registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

                batteryStatus?.let {
                    handleBatteryIntent(it)
                }
            },
                2000)
        }
    }

    companion object

    override fun onReceive(context: Context, intent: Intent) {
        handleBatteryIntent(intent)
    }
}
