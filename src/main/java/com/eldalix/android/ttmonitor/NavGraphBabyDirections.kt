/*
 * Describes the navigation action to the premium feature checklist as a NavDirections value whose
 * single argument, premiumBanner, defaults to "main" and travels in the arguments Bundle; equality
 * and hashing depend on that string alone.
 */
package com.eldalix.android.ttmonitor

import android.os.Bundle
import androidx.navigation.NavDirections

class NavGraphBabyDirections private constructor() {
  private class ActionGlobalFeatureChecklistPremiumFragment(
    public val premiumBanner: String = "main"
  ) : NavDirections {
    public override val actionId: Int = R.id.action_global_featureChecklistPremiumFragment

    /**
     * A new Bundle is built on every read, so changes a caller makes to it never reach this
     * object.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("premiumBanner", this.premiumBanner)
        return result
      }

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      // Exact class comparison rather than an is-check, so a subclass instance never equals this
      // one and equality stays symmetric.
      if (other == null || other::class != this::class) return false

      other as ActionGlobalFeatureChecklistPremiumFragment

      if (this.premiumBanner != other.premiumBanner) return false

      return true
    }

    public override fun hashCode(): Int {
      // The hash is just the banner's hash, consistent with equals.
      var result = premiumBanner.hashCode()
      return result
    }

    public override fun toString(): String =
            "ActionGlobalFeatureChecklistPremiumFragment(premiumBanner=${premiumBanner})"
  }

  companion object
}
