/*
 * Runs billing requests against a BillingClient once its service connection is set up.
 * runWhenConnected starts a connection with three attempts when disconnected, queues the request
 * while connecting, and runs it directly when connected. startServiceConnection builds the client
 * with the manager as purchase listener. On a successful setup it runs the triggering request and
 * then the queue, while timeouts and disconnects retry with one fewer attempt.
 */
package com.eldalix.android.ttmonitor.core.purchases

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.platform.platform_classes.CrashlyticsHelper

class BillingClientRequestExecutor(manager: BillingManager) {
    companion object {
        const val MIN_RETRIES = 0
    }
    
    var connectionState = ConnectionState.DISCONNECTED
    var billingClient: BillingClient? = null
    val purchasesListener: PurchasesUpdatedListener = manager
    /**
     * Null until a setup reports BILLING_UNAVAILABLE; once true, every later
     * startServiceConnection call returns as DISCONNECTED without connecting.
     */
    var billingUnavailable: Boolean? = null

    val pendingRequests: ArrayList<(BillingClient) -> Unit> = arrayListOf()

    /**
     * Executes request after making sure that the client is connected to Billing Service.
     */
    fun runWhenConnected(request: (BillingClient) -> Unit) {
        when (connectionState) {
            ConnectionState.DISCONNECTED -> startServiceConnection(3, request)
            // Requests arriving mid-connection wait here; contains compares lambdas by equality,
            // so the same instance is queued once.
            ConnectionState.CONNECTING -> pendingRequests.apply { if (!contains(request)) add(request) }
            ConnectionState.CONNECTED -> billingClient?.let { request(it) }
        }
    }

    fun startServiceConnection(
        retries: Int,
        function: ((BillingClient) -> Unit)?
    ) {
        initializeBillingClient()
        // Retries count down: starting from 3, three timeouts lead to a call with 0, which stops
        // here as DISCONNECTED.
        if (billingUnavailable == true || retries < 1) {
            connectionState = ConnectionState.DISCONNECTED
            return
        }

        connectionState = ConnectionState.CONNECTING
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(response: BillingResult) {
                when (response.responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        connectionState = ConnectionState.CONNECTED
                        // The triggering request runs first, then queued ones in insertion order;
                        // the queue is cleared afterwards so none run twice.
                        function?.invoke(billingClient!!)
                        pendingRequests.run {
                            forEach { it(billingClient!!) }
                            clear()
                        }
                    }
                    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                    BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> {
                        startServiceConnection(retries - 1, function)
                    }
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                        // The recursive call then returns at the check above, so no further
                        // attempt is made.
                        billingUnavailable = true
                        startServiceConnection(retries - 1, function)
                    }
                    else -> CrashlyticsHelper.recordException(Exception("Failed to start billing client connection, responseCode: ${response.responseCode},reason: ${response.debugMessage}"))
                }
            }

            override fun onBillingServiceDisconnected() {
                // Marking disconnected makes the next runWhenConnected start a new connection.
                connectionState = ConnectionState.DISCONNECTED
            }
        })
    }

    private fun initializeBillingClient() {
        // The client is built once and reused across reconnection attempts.
        if (billingClient == null)
            billingClient = BillingClient.newBuilder(MyApp.appContext())
                .setListener(purchasesListener)
                .enablePendingPurchases()
                .build()
    }

}
