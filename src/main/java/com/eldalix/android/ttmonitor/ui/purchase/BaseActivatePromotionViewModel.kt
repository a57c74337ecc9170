package com.eldalix.android.ttmonitor.ui.purchase

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.dialogs.AbstractPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.android.ttmonitor.utils.TimeUtilities
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountListener
import com.eldalix.ttm.backend.common.tasks.gifts.RedeemPremiumGiftCallback
import com.eldalix.ttm.backend.common.tasks.gifts.RedeemPremiumGiftError
import com.eldalix.ttm.backend.common.tasks.purchases.RedeemCodeCallback
import com.eldalix.ttm.backend.common.tasks.purchases.RedeemCodeError

/**
 * The outcome of activating a promotion (a promo code, a gift, a hotel offer) through the cloud.
 * A success is told once the synced account is Premium, so Premium shows at once.
 */
open class BaseActivatePromotionViewModel : ViewModel(), RedeemCodeCallback, RedeemPremiumGiftCallback,
    CloudAccountListener {

    enum class ActivationResult { SUCCESS, ALREADY_PREMIUM, ALREADY_USED, INVALID_OR_NOT_FOUND, FAILED }

    val activationResult = MutableLiveData<ActivationResult>()

    fun setActivationResult(result: ActivationResult) {
        if (result != ActivationResult.SUCCESS) return activationResult.postValue(result)
        // Added before the check, so an account synced in between is not missed.
        CloudAccount.listeners.addListener(this)
        onCloudAccountUpdated()
    }

    override fun onCloudAccountUpdated() {
        if (CloudAccount.isCurrentPremium()) {
            CloudAccount.listeners.removeListener(this)
            activationResult.postValue(ActivationResult.SUCCESS)
        }
    }

    override fun onCleared() = CloudAccount.listeners.removeListener(this)

    override fun onRedeemCodeResult(error: RedeemCodeError?) = setActivationResult(
        when (error) {
            null -> ActivationResult.SUCCESS
            RedeemCodeError.SUBSCRIPTION_ALREADY_ACTIVE -> ActivationResult.ALREADY_PREMIUM
            RedeemCodeError.CODE_ALREADY_USED -> ActivationResult.ALREADY_USED
            RedeemCodeError.UNKNOWN_CODE, RedeemCodeError.EXPIRED -> ActivationResult.INVALID_OR_NOT_FOUND
            RedeemCodeError.FAILED -> ActivationResult.FAILED
        }
    )

    override fun onRedeemResult(error: RedeemPremiumGiftError?) = setActivationResult(
        when (error) {
            null -> ActivationResult.SUCCESS
            RedeemPremiumGiftError.ALREADY_PREMIUM -> ActivationResult.ALREADY_PREMIUM
            RedeemPremiumGiftError.ALREADY_USED -> ActivationResult.ALREADY_USED
            RedeemPremiumGiftError.INVALID_OR_NOT_FOUND -> ActivationResult.INVALID_OR_NOT_FOUND
            RedeemPremiumGiftError.FAILED -> ActivationResult.FAILED
        }
    )
}

/**
 * The Activate button of a promotion's popup: [activate] sends the promotion to the cloud with the
 * view model as its callback. Progress shows until the outcome, then the popup closes and a dialog
 * tells the outcome.
 */
fun AbstractPopupDialogFragment.activatePromotion(activate: (BaseActivatePromotionViewModel) -> Unit) {
    val activity = requireActivity()
    val progress = CommonDialog.createProgressDialog(activity, getString(R.string.dialog_progress_activating_subscription))
    progress.show()
    val viewModel = ViewModelProvider(this)[BaseActivatePromotionViewModel::class.java]
    viewModel.activationResult.observe(this) { result ->
        progress.dismiss()
        dismissAllowingStateLoss()
        when (result) {
            BaseActivatePromotionViewModel.ActivationResult.SUCCESS -> CommonDialog.showRedDialog(
                activity,
                activity.getString(R.string.dialog_promo_success_title),
                activity.getString(
                    R.string.dialog_promo_success_message,
                    TimeUtilities.formatDate(CloudAccount.getCurrentAccount()?.subscription?.expirationDate)
                ),
                activity.getString(R.string.button_ok), icon = R.drawable.ic_dialog_promo_code_success_circled
            )
            BaseActivatePromotionViewModel.ActivationResult.INVALID_OR_NOT_FOUND -> CommonDialog.showErrorDialog(
                activity,
                activity.getString(R.string.invalid_promo_code_title),
                activity.getString(R.string.invalid_promo_code_message)
            )
            BaseActivatePromotionViewModel.ActivationResult.ALREADY_USED -> CommonDialog.showErrorDialog(
                activity,
                activity.getString(R.string.promotion_already_used_title),
                activity.getString(R.string.promotion_already_used_message)
            )
            BaseActivatePromotionViewModel.ActivationResult.ALREADY_PREMIUM -> CommonDialog.showDialog(
                activity,
                activity.getString(R.string.premium_title),
                activity.getString(R.string.already_premium_dialog_message)
            )
            else -> CommonDialog.showErrorDialog(activity)
        }
    }
    activate(viewModel)
}
