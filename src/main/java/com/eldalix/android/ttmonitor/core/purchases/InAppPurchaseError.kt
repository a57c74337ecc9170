/*
 * Maps each purchase or restore failure to a dialog title and message, looking both up in the
 * app's string resources through MyApp.appContext. Three cases cover buying and three cover
 * restoring. The companion aliases NOT_FOUND and UNKNOWN both resolve to PlayStoreIssue, so they
 * show the same text as that case.
 */
package com.eldalix.android.ttmonitor.core.purchases

import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R

enum class InAppPurchaseError {
    PlayStoreIssue,
    TTMonitorServerIssue,
    PaymentCanceled,

    RestorePlayStoreIssue,
    RestoreTTMonitorServerIssue,
    RestoreNoActiveSubscriptionIssue,
    ;

    /**
     * Looked up on every read rather than stored, so no text is kept in the enum constants.
     */
    val errorMessage: String
        get() = when (this) {
            PlayStoreIssue -> MyApp.appContext.getString(R.string.purchase_google_play_error_text)
            TTMonitorServerIssue -> MyApp.appContext.getString(R.string.purchase_server_error_text)
            PaymentCanceled -> MyApp.appContext.getString(R.string.purchase_restore_google_play_error_text)
            RestorePlayStoreIssue -> MyApp.appContext.getString(R.string.purchase_restore_google_play_error_text)
            RestoreTTMonitorServerIssue -> MyApp.appContext.getString(R.string.dialog_restore_purchase_failed_message)
            RestoreNoActiveSubscriptionIssue -> MyApp.appContext.getString(R.string.purchase_restore_no_active_subscription)
        }

    val errorTitle: String
        get() = when (this) {
            // All three purchase-time failures share the common error title. Only the restore
            // cases get restore-specific titles.
            PlayStoreIssue,
            TTMonitorServerIssue,
            PaymentCanceled,
            -> MyApp.appContext.getString(R.string.dialog_title_common_error)

            // Both restore failures caused by Play or by the server show the same title. They
            // differ only in their message.
            RestorePlayStoreIssue -> MyApp.appContext.getString(R.string.dialog_restore_purchase_failed_title)
            RestoreTTMonitorServerIssue -> MyApp.appContext.getString(R.string.dialog_restore_purchase_failed_title)
            RestoreNoActiveSubscriptionIssue -> MyApp.appContext.getString(R.string.purchase_restore_no_active_subscription_title)
        }

    companion object {
        /** A subscription not among the loaded offers: Play cannot sell it. */
        val NOT_FOUND = PlayStoreIssue
        /** Any other Play answer to a purchase. */
        val UNKNOWN = PlayStoreIssue
    }
}
