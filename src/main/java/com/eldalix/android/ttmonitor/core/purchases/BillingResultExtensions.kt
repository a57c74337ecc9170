package com.eldalix.android.ttmonitor.core.purchases

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

/** Null for an OK answer, else an exception telling the message, the response code and Play's message. */
fun BillingResult.toException(message: String): Exception? =
    if (responseCode == BillingClient.BillingResponseCode.OK) null
    else Exception("$message responseCode: $responseCode, debugMessage: $debugMessage")
