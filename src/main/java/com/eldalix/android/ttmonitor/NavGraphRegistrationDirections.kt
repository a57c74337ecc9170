/*
 * Collects the registration graph's navigation actions behind companion factories that fix some
 * arguments, so callers choose only what varies: purchase thank-you, family account creation,
 * family login, and account-info setup in cancelable or non-cancelable form. Each private action
 * class maps its constructor values to named Bundle entries, rebuilt on every read, and compares
 * and hashes by those values.
 */
package com.eldalix.android.ttmonitor

import android.os.Bundle
import androidx.navigation.NavDirections

class NavGraphRegistrationDirections private constructor() {
  companion object {
    /**
     * Passes continueToSignUp through unchanged; the target class has no default for it.
     */
    fun createThankYouForPurchase(continueToSignUp: Boolean): NavDirections =
        ActionGlobalThankYouForPurchaseFragment(continueToSignUp)

    /**
     * Relies on the class default, so the resulting action carries isRegistrationOnly=true.
     */
    fun createWizardCreateFamilyAccount(): NavDirections =
        ActionGlobalWizardCreateFamilyAccountFragment()

    /**
     * isRegistrationOnly is always false here; calling with no arguments gives isLoginOnly=true
     * and existingEmail=null.
     */
    fun createWizardLoginWithFamilyAccount(isLoginOnly: Boolean = true,
        existingEmail: String? = null): NavDirections = ActionGlobalWizardLoginWithFamilyAccountFragment(isLoginOnly,
        false, existingEmail,)

    /**
     * This factory and the next differ only in isCancelable: false here, true below.
     */
    fun createNonCancelableSetupAccountInfo(): NavDirections = ActionGlobalWizardSetupAccountInfoFragment(false)

    fun createCancelableSetupAccountInfo(): NavDirections = ActionGlobalWizardSetupAccountInfoFragment(true)
  }

  private class ActionGlobalWizardLoginWithFamilyAccountFragment(
    public val isLoginOnly: Boolean = true,
    public val isRegistrationOnly: Boolean = false,
    public val existingEmail: String? = null
  ) : NavDirections {
    public override val actionId: Int = R.id.action_global_wizardLoginWithFamilyAccountFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isLoginOnly", this.isLoginOnly)
        result.putBoolean("isRegistrationOnly", this.isRegistrationOnly)
        // putString accepts null, so an absent email is stored as a null entry under the key
        // rather than left out.
        result.putString("existingEmail", this.existingEmail)
        return result
      }

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || other::class != this::class) return false

      other as ActionGlobalWizardLoginWithFamilyAccountFragment

      // All three fields must match; existingEmail uses == on String?, so two nulls count as
      // equal.
      if (this.isLoginOnly != other.isLoginOnly) return false
      if (this.isRegistrationOnly != other.isRegistrationOnly) return false
      if (this.existingEmail != other.existingEmail) return false

      return true
    }

    /**
     * Chains fields with a factor of 31 in declaration order; for true, false, null it gives 1,
     * then 31*1+0=31, then 31*31+0=961.
     */
    public override fun hashCode(): Int {
      var result = if (isLoginOnly) 1 else 0
      result = 31 * result + (if (isRegistrationOnly) 1 else 0)
      result = 31 * result + (existingEmail?.hashCode() ?: 0)
      return result
    }

    public override fun toString(): String =
            "ActionGlobalWizardLoginWithFamilyAccountFragment(isLoginOnly=${isLoginOnly}, isRegistrationOnly=${isRegistrationOnly}, existingEmail=${existingEmail})"
  }

  /**
   * Carries whether the account-info setup screen may be dismissed; both companion factories pass
   * the value explicitly.
   */
  private class ActionGlobalWizardSetupAccountInfoFragment(
    public val isCancelable: Boolean = true
  ) : NavDirections {
    public override val actionId: Int = R.id.action_global_wizardSetupAccountInfoFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isCancelable", this.isCancelable)
        return result
      }

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || other::class != this::class) return false

      other as ActionGlobalWizardSetupAccountInfoFragment

      if (this.isCancelable != other.isCancelable) return false

      return true
    }

    public override fun hashCode(): Int {
      // A hash of 1 or 0 mirrors the single flag that equals compares.
      var result = if (isCancelable) 1 else 0
      return result
    }

    public override fun toString(): String =
            "ActionGlobalWizardSetupAccountInfoFragment(isCancelable=${isCancelable})"
  }

  /**
   * Its true default is what createWizardCreateFamilyAccount relies on.
   */
  private class ActionGlobalWizardCreateFamilyAccountFragment(
    public val isRegistrationOnly: Boolean = true
  ) : NavDirections {
    public override val actionId: Int = R.id.action_global_wizardCreateFamilyAccountFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isRegistrationOnly", this.isRegistrationOnly)
        return result
      }

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || other::class != this::class) return false

      other as ActionGlobalWizardCreateFamilyAccountFragment

      if (this.isRegistrationOnly != other.isRegistrationOnly) return false

      return true
    }

    public override fun hashCode(): Int {
      var result = if (isRegistrationOnly) 1 else 0
      return result
    }

    public override fun toString(): String =
            "ActionGlobalWizardCreateFamilyAccountFragment(isRegistrationOnly=${isRegistrationOnly})"
  }

  /**
   * continueToSignUp has no default, so every construction must state it.
   */
  private class ActionGlobalThankYouForPurchaseFragment(
    public val continueToSignUp: Boolean
  ) : NavDirections {
    public override val actionId: Int = R.id.action_global_thankYouForPurchaseFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("continueToSignUp", this.continueToSignUp)
        return result
      }

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || other::class != this::class) return false

      other as ActionGlobalThankYouForPurchaseFragment

      if (this.continueToSignUp != other.continueToSignUp) return false

      return true
    }

    public override fun hashCode(): Int {
      var result = if (continueToSignUp) 1 else 0
      return result
    }

    public override fun toString(): String =
            "ActionGlobalThankYouForPurchaseFragment(continueToSignUp=${continueToSignUp})"
  }
}
