package com.eldalix.android.ttmonitor.core.pairing

/**
 * The activity's pairing-request dialog is [DevicePairingDialogHelper], under the name the
 * activity uses: show() hands it each request event (a question, a failure, a cancel).
 */
typealias ConfirmPairingDialog = DevicePairingDialogHelper
