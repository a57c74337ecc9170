/*
 * Tracks the device's connectivity through ConnectivityManager callbacks. It reports
 * WIFI_AVAILABLE, CELLULAR_AVAILABLE or NOT_AVAILABLE through notifyStatus and reads back the last
 * reported value from status. On Android N and later it follows the default network and decides
 * mainly from capability changes. On older versions it listens to every network and decides in
 * onAvailable. startMonitoring and stopMonitoring use the same networkCallback instance, so
 * unregistering matches the earlier registration.
 */
package com.eldalix.android.ttmonitor.core.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.os.Build
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.ttm.backend.core.network.status.AbstractNetworkStatusMonitor
import com.eldalix.ttm.backend.core.network.status.NetworkStatus

class NetworkStatusMonitor: AbstractNetworkStatusMonitor() {

    /**
     * Resolved when the monitor is constructed, so MyApp's context must already be available by
     * then.
     */
    val connectivityManager: ConnectivityManager =
        MyApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    val networkCallback = object : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            super.onAvailable(network)

            // On N and later, onAvailable acts only when nothing usable is known yet, reporting at
            // once without capability checks; later changes come from onCapabilitiesChanged.
            val force = status == NetworkStatus.UNKNOWN || status == NetworkStatus.NOT_AVAILABLE
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || force) {
                updateStatus(network, null)
            }
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                updateStatus(network, networkCapabilities)
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)

            // descriptions, not logged anywhere
            "onLost network $network"
            // On older versions the callback covers all networks, so losing one (say cellular
            // while Wi-Fi stays up) reports NOT_AVAILABLE only if no connected active network
            // remains.
            val activeNetworkInfo = connectivityManager.activeNetworkInfo

            "activeNetworkInfo $activeNetworkInfo"
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
                MyApp.logger.log("[Network] NOT AVAILABLE")
                notifyStatus(NetworkStatus.NOT_AVAILABLE)
            }
        }
    }

    override fun startMonitoring() {
        val connectivityManager =
            MyApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } else {
            connectivityManager.registerNetworkCallback(NetworkRequest.Builder().build(), networkCallback)
        }
    }

    override fun stopMonitoring() {
        val connectivityManager =
            MyApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Unregistering a callback that was never registered throws; swallowing it lets
        // stopMonitoring run before startMonitoring or twice.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager.unregisterNetworkCallback(networkCallback)
            } else {
                connectivityManager.unregisterNetworkCallback(networkCallback)
            }
        } catch (ignored: Exception) {}
    }

    fun updateStatus(network: Network, networkCapabilities: NetworkCapabilities?) {
        // A network the system no longer knows yields no NetworkInfo, and nothing is reported.
        val networkInfo: NetworkInfo = connectivityManager.getNetworkInfo(network) ?: return

        // When capabilities are given, the network counts only if it offers internet and the
        // system has validated it. For example, an unvalidated captive-portal Wi-Fi reports
        // NOT_AVAILABLE, and this is sent on each such callback.
        if (networkCapabilities != null && !(networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))) {
            networkInfo.typeName
            notifyStatus(NetworkStatus.NOT_AVAILABLE)
            return
        }

        if (networkInfo.extraInfo != null) {
            val extraInfo: String = networkInfo.extraInfo
        }

        // Only Wi-Fi and mobile types are reported, each only on a change of status, so repeated
        // capability callbacks stay silent; other types leave status as it was.
        when (networkInfo.type) {
            ConnectivityManager.TYPE_WIFI -> {
                if (status != NetworkStatus.WIFI_AVAILABLE) {
                    MyApp.logger.log("[Network] WIFI available")
                    notifyStatus(NetworkStatus.WIFI_AVAILABLE)
                }
            }
            ConnectivityManager.TYPE_MOBILE -> {
                if (status != NetworkStatus.CELLULAR_AVAILABLE) {
                    MyApp.logger.log("[Network] CELLULAR available")
                    notifyStatus(NetworkStatus.CELLULAR_AVAILABLE)
                }
            }
        }
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
