/*
 * Shows a full-screen dialog that explains a holiday gift and, when its button is pressed, redeems
 * a promo code through BillingManager while a progress dialog is shown. The fragment is registered
 * as a BillingManager listener only from onStart to onStop, so billing callbacks reach it only
 * while it is started. A click reads the promo code only when remote config enables
 * "holiday_promo_enabled", and shows an error dialog when there is no code. Completion closes both
 * the progress dialog and the fragment, then tells a parent that implements RedeemGiftListener.
 * Failure or cancellation closes the progress dialog and shows an error.
 */
package com.eldalix.android.ttmonitor.ui.purchase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.core.purchases.BillingManager
import com.eldalix.android.ttmonitor.core.purchases.InAppPurchaseError
import com.eldalix.android.ttmonitor.core.purchases.PurchaseFlow
import com.eldalix.android.ttmonitor.databinding.FragmentPurchaseThankYouBinding
import com.eldalix.android.ttmonitor.extensions.setOnSafeClickListener
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.app.TTMonitorApp
import com.eldalix.ttm.backend.app.tasks.purchases.HolidayGift

class HolidayGiftFragment : BaseDialogFragment(), BillingManager.Listener, PurchaseFlow.FinishPurchaseFlowListener {

	/**
	 * A parent fragment implements this to learn that redemption finished; onRedeemGiftComplete
	 * finds it through parentFragment.
	 */
	fun interface RedeemGiftListener {
		fun onGiftRedeemed()
	}

	/**
	 * Progress dialog shown during redemption; it is created on the first click and is null
	 * whenever none exists.
	 */
	private var dialog: AlertDialog? = null

	/**
	 * CreateMethod.BIND binds to the view that onCreateView returns instead of inflating a second
	 * one, so binding is usable from onViewCreated onward.
	 */
	private val binding by viewBinding<FragmentPurchaseThankYouBinding>(CreateMethod.BIND)

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_purchase_thank_you, container, false)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyMaterialTheme)
	}

	override fun isCancelable(): Boolean {
		return true
	}

	/**
	 * Does nothing when there is no dialog; clearing the field makes the next click build a fresh
	 * one.
	 */
	fun dismissDialog() {
		dialog?.dismiss()
		dialog = null
	}

	override fun onPurchaseProcessingFinished() {
		dismissDialog()
	}

	override fun onStart() {
		super.onStart()
		// Paired with removeListener in onStop, so a stopped fragment gets no billing callbacks.
		BillingManager.addListener(this)
	}

	override fun onStop() {
		super.onStop()
		BillingManager.removeListener(this)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		with(binding.toolbar.toolbarWhite) {
			this.visibility = View.VISIBLE
			setTitle(null)
			setNavigationIcon(R.drawable.ic_close_cross)
			setNavigationOnClickListener {
				dismiss()
			}
		}

		binding.tvTitle.text = getString(R.string.holiday_gift_explanation_title)
		binding.tvMessage.text = getString(R.string.holiday_gift_explanation_message)
		binding.buttonContinue.text = getString(R.string.button_activate_gift)
		binding.imageView.setImageResource(R.drawable.img_christmas_premium)
		binding.buttonContinue.setOnSafeClickListener {
			// The promo code is null when the flag is off or when the app configuration holds no
			// code; either case leads to the error dialog.
			val holidayPromo = if (HolidayGift.remoteConfig.isFeatureEnabled("holiday_promo_enabled")) {
				TTMonitorApp.getInstance().appConfiguration.holidayPromoCode
			} else {
				null
			}
			if (holidayPromo != null) {
				// Reusing the existing instance means a second click shows the same progress
				// dialog instead of creating another.
				if (dialog == null) {
					dialog = CommonDialog.createProgressDialog(
							requireActivity(),
							getString(R.string.dialog_progress_activating_subscription)
					)
				}
				dialog?.show()
				// The result arrives later through onRedeemGiftComplete, onPurchaseFailed or
				// onPurchaseCancelled.
				BillingManager.redeemPromoCode(holidayPromo)
			} else {
				showErrorDialog(this)
			}
		}
	}

	/**
	 * Closes the progress dialog and this fragment, then notifies the parent only if it implements
	 * RedeemGiftListener.
	 */
	override fun onRedeemGiftComplete() {
		dismissDialog()
		dismiss()
		(parentFragment as? RedeemGiftListener)?.onGiftRedeemed()
	}

	override fun onFinishPurchaseFlow(success: Boolean) {
		// When the fragment is detached, activity is null and the finish call is skipped.
		activity?.runOnUiThread {
			PurchaseFlow.finishPurchaseFlow(this, success)
		}
	}

	override fun onPromoCodeRedeemError(error: InAppPurchaseError) {
	}

	override fun onPurchaseFailed() {
		// Failure and cancellation below are handled the same way, on the UI thread.
		activity?.runOnUiThread {
			dismissDialog()
			showErrorDialog(this)
		}
	}

	override fun onPurchaseCancelled() {
		activity?.runOnUiThread {
			dismissDialog()
			showErrorDialog(this)
		}
	}

	override fun onPurchaseStarted() {
	}

	override fun onPurchasesRestored() {
	}

	override fun onBillingAvailabilityChanged(available: Boolean) {
	}

	override fun onProductsLoaded() {
	}

	override fun onSubscriptionActivated() {
	}

	companion object {

		/**
		 * requireActivity throws IllegalStateException if the fragment is not attached to an
		 * activity.
		 */
		fun showErrorDialog(fragment: HolidayGiftFragment) {
			CommonDialog.showErrorDialog(fragment.requireActivity())
		}
	}
}
