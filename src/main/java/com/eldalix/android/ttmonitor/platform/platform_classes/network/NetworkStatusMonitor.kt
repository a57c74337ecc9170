/*
 * Keeps the base monitor's status and network type in step with Android connectivity by calling
 * setStatus. startMonitoring seeds the state from the active network, then registers
 * networkCallback; stopMonitoring unregisters it. On API 24 and up, onCapabilitiesChanged decides
 * whether a network counts as usable. On older APIs, onAvailable drives updates and treats any
 * network as validated. The base class's currentStatus and currentType are read to skip repeated
 * AVAILABLE reports.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import androidx.annotation.RequiresApi
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Singletons
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor
import com.eldalix.ttm.backend.common.core.network.status.NetworkStatus
import com.eldalix.ttm.backend.common.core.network.status.NetworkType

class NetworkStatusMonitor : AbstractNetworkStatusMonitor() {

    companion object {
        /**
         * Only Wi-Fi and mobile are told apart; ethernet, VPN and any other type map to UNKNOWN.
         */
        fun networkTypeOf(info: NetworkInfo): NetworkType {
            return when (info.type) {
                ConnectivityManager.TYPE_WIFI -> NetworkType.WIFI
                ConnectivityManager.TYPE_MOBILE -> NetworkType.CELLULAR
                else -> NetworkType.UNKNOWN
            }
        }
    }

    private val connectivityManager = Core.appContext.getSystemService(
        Context.CONNECTIVITY_SERVICE
    ) as ConnectivityManager

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)

            // Below API 24 this is the only update path, so it always runs there. On newer APIs it
            // only revives an unknown or lost state, and leaves validation to
            // onCapabilitiesChanged.
            val shouldActivateNetwork =
                (currentStatus == NetworkStatus.UNKNOWN
                        || currentStatus == NetworkStatus.NOT_AVAILABLE
                        || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N)
            if (shouldActivateNetwork) {
                updateStatus(network, null)
            }
        }

        // Losing one network need not mean losing connectivity, for example Wi-Fi dropping while
        // mobile stays up. The status falls to NOT_AVAILABLE only if the active network reports no
        // connection.
        override fun onLost(network: Network) {
            super.onLost(network)
            network.toString()

            val info = connectivityManager.activeNetworkInfo
            info?.toString()
            val hasConnection = (info != null) && info.isConnected
            if (hasConnection.not()) {
                Singletons.crashlytics.log("[Network] NOT AVAILABLE")
                setStatus(NetworkStatus.NOT_AVAILABLE, NetworkType.NONE)
            }
        }

        @RequiresApi(android.os.Build.VERSION_CODES.N)
        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                updateStatus(network, networkCapabilities)
            }
        }
    }

    /**
     * The initial state comes from activeNetworkInfo before any callback fires. No active network
     * means NOT_AVAILABLE with type NONE.
     */
    override fun startMonitoring() {
        val connectivityManager = Core.appContext.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager

        val networkInfo = connectivityManager.activeNetworkInfo

        networkInfo?.apply {
            val hasNetworkConnection = networkInfo.isConnected
            val networkType = networkTypeOf(
                networkInfo
            )

            setStatus(
                if (hasNetworkConnection) NetworkStatus.AVAILABLE else NetworkStatus.NOT_AVAILABLE,
                networkType
            )
        } ?: setStatus(NetworkStatus.NOT_AVAILABLE, NetworkType.NONE)

        // On API 24 and up, only the system's default network is followed. Below that, the
        // callback hears about every network matching an empty request.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } else {
            connectivityManager.registerNetworkCallback(
                NetworkRequest.Builder().build(), networkCallback
            )
        }
    }

    override fun stopMonitoring() {
        val connectivityManager = Core.appContext.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager

        // Unregistering a callback that is not registered throws. The catch lets stopMonitoring
        // run before startMonitoring, or twice.
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } catch (e: Exception) {
        }
    }

    /**
     * Returns silently when the network has no info, as when it vanished before the callback ran.
     * Null capabilities count as validated. Otherwise both VALIDATED and INTERNET are required,
     * and a failed check reports NOT_AVAILABLE with the network's type. If the type matches and
     * the status is already AVAILABLE, it returns early, so a Wi-Fi capability change leaves the
     * state untouched. A switch to mobile logs once and sets CELLULAR.
     */
    @RequiresApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    private fun updateStatus(
        network: Network,
        _networkCapabilities: NetworkCapabilities?
    ) {
        val networkInfo: NetworkInfo = connectivityManager.getNetworkInfo(network)
            ?: return

        val validated = _networkCapabilities?.let {
            it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                    && it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } ?: true

        if (validated.not()) {
            networkInfo.typeName
            setStatus(
                NetworkStatus.NOT_AVAILABLE,
                networkTypeOf(networkInfo)
            )
        } else {
            val networkType = networkTypeOf(networkInfo)
            if (networkType == currentType
                && currentStatus == NetworkStatus.AVAILABLE
            ) return

            Singletons.crashlytics.log("[Network] NetworkType.${networkType.name} available")
            setStatus(NetworkStatus.AVAILABLE, networkType)
        }
    }
}
