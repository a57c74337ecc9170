/*
 * Shows one promotion offer as a full-screen dialog. It picks the texts, image, visible buttons
 * and continue action from the promotion's type, and stores the promotion as unhandled. onCreate
 * builds an OfferResources once from the promotion and blocks back presses when the offer has no
 * close button. onViewCreated binds those resources to the views and sets continue to clear the
 * stored record before running the offer's action. It also saves the promotion's proto bytes under
 * "unhandled_promotion" with "unhandled_promotion_claimed" reset to false. While resumed it
 * listens for cloud account changes and closes itself, and any enclosing wizard, once the user is
 * logged in.
 */
package com.eldalix.android.ttmonitor.ui.purchase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.navigation.fragment.navArgs
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.activity.BaseConnectedFragmentActivity
import com.eldalix.android.ttmonitor.activity.MainActivity
import com.eldalix.android.ttmonitor.core.purchases.RegistrationFlow
import com.eldalix.android.ttmonitor.databinding.FragmentPromotionOfferBinding
import com.eldalix.android.ttmonitor.extensions.addBackPressedCallback
import com.eldalix.android.ttmonitor.extensions.setOnClickAction
import com.eldalix.android.ttmonitor.helpers.EmptyBackPressedCallback
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseDialogFragment
import com.eldalix.android.ttmonitor.ui.wizard.WizardMainFragment
import com.eldalix.ttm.backend.common.core.UserDefaults
import com.eldalix.ttm.backend.common.database.model.BaseDbUserDefaults
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountListener
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.HotelPromotion
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.HotelTabletPromotion
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.InviteFriendPromotion
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.PremiumGiftPromotion
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.PromoCodePromotion
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.PromoCodeType
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.Promotion

/**
 * Acts as a dialog, a cloud account listener and a registration flow listener; the
 * RegistrationFlow opened for the invite offer is shown in this fragment's child manager.
 */
class PromotionFragment : BaseDialogFragment(), CloudAccountListener, RegistrationFlow.FinishRegistrationListener {

    private val binding: FragmentPromotionOfferBinding by viewBinding()
    private val args by navArgs<PromotionFragmentArgs>()
    /**
     * Assigned only in onCreate and read by onViewCreated, so every view binding depends on
     * onCreate having run first.
     */
    private lateinit var activeOffer: OfferResources

    override fun isNightLight() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set in onCreate, before the dialog is built, for the frameless full-screen style
        // to apply.
        setStyle(STYLE_NO_FRAME, R.style.MyMaterialTheme)

        // Builds the offer only if this instance has none yet; a recreated fragment is a new
        // instance and rebuilds it from the promotion.
        if (!::activeOffer.isInitialized) {
            // The promotion property is a computed getter, so the is-checks below cannot smart
            // cast it; this local copy lets branches read referralId, code and the promotion
            // itself.
            val promotion = promotion
            activeOffer =
                when (promotion) {
                    is InviteFriendPromotion -> OfferResources(
                        titleResId = R.string.referral_promotion_title,
                        messageResId = R.string.referral_promotion_message,
                        tagPromoResId = null,
                        buttonResId = R.string.button_redeem_offer,
                        textUnderButtonResId = null,
                        imageResId = R.drawable.img_promo_invite,
                        closeButtonAvailable = false,
                        skipButtonAvailable = true,
                        onClickContinue = {
                            RegistrationFlow
                                .newInstance(RegistrationFlow.RegistrationStartScreen.SETUP_ACCOUNT)
                                .show(childFragmentManager, "RegistrationFlow")
                        }
                    )
                    is PremiumGiftPromotion -> OfferResources(
                        titleResId = R.string.share_premium_promotion_title,
                        messageResId = R.string.referral_promotion_message,
                        tagPromoResId = null,
                        buttonResId = R.string.button_redeem_offer,
                        textUnderButtonResId = null,
                        imageResId = R.drawable.img_promo_invite,
                        closeButtonAvailable = false,
                        skipButtonAvailable = true,
                        onClickContinue = {
                            val fragment = ActivatePremiumGiftDialogFragment()
                            val bundle = Bundle()
                            bundle.putString("referralId", promotion.referralId)
                            fragment.arguments = bundle
                            fragment.show(parentFragmentManager, null)
                        }
                    )
                    is HotelPromotion -> OfferResources(
                        titleResId = R.string.promo_hotels_title,
                        messageResId = R.string.promo_hotels_message,
                        tagPromoResId = R.string.promo_hotels_offer,
                        buttonResId = R.string.button_continue,
                        textUnderButtonResId = null,
                        imageResId = R.drawable.img_promo_hotels,
                        closeButtonAvailable = false,
                        skipButtonAvailable = true,
                        onClickContinue = {
                            ActivateHotelPromotionDialogFragment()
                                .show(parentFragmentManager, null)
                        }
                    )

                    is HotelTabletPromotion -> OfferResources(
                        titleResId = R.string.promo_hotels_title,
                        messageResId = R.string.promo_hotels_message,
                        tagPromoResId = R.string.promo_hotels_offer,
                        buttonResId = R.string.button_continue,
                        textUnderButtonResId = null,
                        imageResId = R.drawable.img_promo_hotels,
                        closeButtonAvailable = false,
                        skipButtonAvailable = true,
                        onClickContinue = {
                            val fragment = ActivateBetterSpacePromotionDialogFragment()
                            val bundle = Bundle()
                            bundle.putSerializable("promotion", promotion)
                            fragment.arguments = bundle
                            fragment.show(parentFragmentManager, null)
                        }
                    )
                    is PromoCodePromotion -> {
                        // Shared by both promo code cases, so holiday and upgrade offers open the
                        // same activation dialog with the same code; putInt is skipped if
                        // newInstance left the arguments null.
                        val onClickAction: () -> Unit = {
                            val fragment = ActivatePromoCodeDialogFragment.newInstance(promotion.code)
                            // 2 is the value stored for Variant.PROMO_CODE
                            fragment.arguments?.putInt("variant", 2)
                            fragment.show(parentFragmentManager, null)
                        }

                        // Used as a value, this when must cover every PromoCodeType entry, so a
                        // new entry will not compile until it gets its own OfferResources here.
                        when (promotion.promoCodeType) {
                            // Holiday gift is the only shown offer with a close button and no skip
                            // button.
                            PromoCodeType.HOLIDAY_GIFT -> OfferResources(
                                titleResId = R.string.holiday_gift_explanation_title,
                                messageResId = R.string.holiday_gift_explanation_message,
                                tagPromoResId = null,
                                buttonResId = R.string.button_activate_gift,
                                textUnderButtonResId = null,
                                imageResId = R.drawable.img_christmas_premium,
                                closeButtonAvailable = true,
                                skipButtonAvailable = false,
                                onClickContinue = onClickAction
                            )
                            // Upgrade is the only promo code offer that shows both a tag and text
                            // under the button.
                            PromoCodeType.APP_UPGRADE -> OfferResources(
                                titleResId = R.string.promo_get_premium_for_free_title,
                                messageResId = R.string.promo_upgrade_old_users_message,
                                tagPromoResId = R.string.promo_exclusive_offer_for_you,
                                buttonResId = R.string.button_redeem_offer,
                                textUnderButtonResId = R.string.promo_no_commitments,
                                imageResId = R.drawable.img_promo_upgrade,
                                closeButtonAvailable = false,
                                skipButtonAvailable = true,
                                onClickContinue = onClickAction
                            )
                        }
                    }
                    else -> throw RuntimeException("Unknown offer $promotion")
                }
        }

        // Offers without a close button install EmptyBackPressedCallback, so the back key is
        // routed there instead of dismissing; such offers are left through skip or continue.
        if (!activeOffer.closeButtonAvailable) {
            addBackPressedCallback(EmptyBackPressedCallback)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout; the viewBinding delegate binds to this view when binding is
        // first read in onViewCreated.
        return inflater
            .inflate(R.layout.fragment_promotion_offer, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so account changes act only while the dialog is in the foreground
        // and no listener stays registered after a pause.
        CloudAccount.listeners.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        CloudAccount.listeners.addListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar's close cross dismisses like skip does; it is hidden below for offers
        // without a close button.
        binding.toolbar.apply {
            toolbarWhite.title = null
            toolbarWhite.setNavigationIcon(R.drawable.ic_close_cross)
            toolbarWhite.setNavigationOnClickListener { dismiss() }
        }
        // Skip, like the close cross, only dismisses and leaves the stored "unhandled_promotion"
        // record in place; only continue removes it.
        binding.buttonSkip.setOnClickListener { dismiss() }

        if (activeOffer.closeButtonAvailable) {
            binding.toolbar.toolbarWhite.visibility = View.VISIBLE
        } else {
            binding.toolbar.toolbarWhite.visibility = View.GONE
        }

        if (activeOffer.skipButtonAvailable) {
            binding.buttonSkip.visibility = View.VISIBLE
        } else {
            binding.buttonSkip.visibility = View.GONE
        }

        // A null tag hides the view. The !! is needed because activeOffer is a var, so the null
        // check does not smart cast its property.
        if (activeOffer.tagPromoResId != null) {
            binding.textTagPromo.visibility = View.VISIBLE
            binding.textTagPromo.setText(activeOffer.tagPromoResId!!)
        } else {
            binding.textTagPromo.visibility = View.GONE
        }

        // Same pattern as the tag: null hides the text, otherwise it is shown and set.
        if (activeOffer.textUnderButtonResId != null) {
            binding.textUnderButton.visibility = View.VISIBLE
            binding.textUnderButton.setText(activeOffer.textUnderButtonResId!!)
        } else {
            binding.textUnderButton.visibility = View.GONE
        }

        binding.textTitle.setText(activeOffer.titleResId)
        binding.textMessage.setText(activeOffer.messageResId)
        binding.buttonContinue.setText(activeOffer.buttonResId)
        binding.imageOffer.setImageResource(activeOffer.imageResId)

        // The record is removed first, before the offer's action opens the next dialog or flow.
        binding.buttonContinue.setOnClickAction {
            UserDefaults.getInstance().remove("unhandled_promotion")
            activeOffer.onClickContinue.invoke()
        }

        // The promotion is read again here, from arguments or nav args, and encoded with its
        // protobuf form.
        val serializedPromotion = promotion.toProto().toByteArray()

        val userDefaults = UserDefaults.getInstance()
        // Loads the "unhandled_promotion" defaults entry, stores the encoded bytes in its byte
        // value and persists it. This runs each time the view is created.
        userDefaults.loadDefaults("unhandled_promotion").run {
            set(BaseDbUserDefaults.byteValue, serializedPromotion)
            userDefaults.database.persist(this)
        }
        // Marks the freshly stored promotion as not yet claimed.
        userDefaults.setBoolean("unhandled_promotion_claimed", false)
    }

    /**
     * Fires on any account change, but acts only when logged in. It then closes this dialog and,
     * when hosted inside a wizard, the wizard too.
     */
    override fun onAccountChanged() {
        if (CloudAccount.isLoggedIn()) {
            dismiss()
            wizardMainFragment?.dismiss()
        }
    }

    /** Only the change of account matters here. */
    override fun onCloudAccountUpdated() { }

    /**
     * Does nothing; after registration the dialog closes through onAccountChanged once the account
     * reports logged in.
     */
    override fun onRegistrationFinished() { }

    /**
     * Acts only when this dialog sits inside a WizardMainFragment. It exits the app through the
     * wizard's activity, then clears pairingInProgress.
     */
    override fun onRegistrationCancelled() {
        wizardMainFragment?.let {
            MainActivity.exitApp(it.requireActivity())
            BaseConnectedFragmentActivity.pairingInProgress = false
        }
    }

    /**
     * Returns the grandparent fragment if it is a WizardMainFragment. It returns null when there
     * is no parent, no grandparent or another type.
     */
    private val wizardMainFragment: WizardMainFragment?
        get() = parentFragment.let {
            (it?.parentFragment as? WizardMainFragment)
        }

    /**
     * A "promo" Serializable in the arguments takes precedence; otherwise the navigation argument
     * is used. Each read recomputes it.
     */
    private val promotion get() =
        ((arguments?.getSerializable("promo") as? Promotion) ?: args.promo)

    companion object

    /**
     * Describes what the dialog shows and does for one offer. A null tag or under-button text
     * hides that view. closeButtonAvailable controls both the toolbar and whether back presses are
     * blocked, while skipButtonAvailable controls the skip button. onClickContinue runs after the
     * stored promotion record is removed.
     */
    data class OfferResources(
        @StringRes val titleResId: Int,
        @StringRes val messageResId: Int,
        @StringRes val tagPromoResId: Int?,
        @StringRes val buttonResId: Int,
        @StringRes val textUnderButtonResId: Int?,
        @DrawableRes val imageResId: Int,
        val closeButtonAvailable: Boolean,
        val skipButtonAvailable: Boolean,
        val onClickContinue: () -> Unit
    )
}
