/*
 * Defines the wizard graph's navigation actions for manual pairing, pairing by code, the pairing
 * congratulation screen and a promotion, each packing its constructor values into a Bundle rebuilt
 * on every read. Values of project types, the pairing type and the promotion, are stored as
 * Parcelable or Serializable depending on what their class implements, decided at read time.
 * Equality compares all argument values and hashes combine them in the same order.
 */
package com.eldalix.android.ttmonitor

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.Promotion
import java.io.Serializable
import pb.PbComm

class NavGraphWizardDirections private constructor() {
  /**
   * Carries only isPairingOnly, which is true unless the caller says otherwise.
   */
  private class ActionGlobalWizardManualParingFragment(
    public val isPairingOnly: Boolean = true
  ) : NavDirections {
    public override val actionId: Int = R.id.action_global_wizardManualParingFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("isPairingOnly", this.isPairingOnly)
        return result
      }

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || other::class != this::class) return false

      other as ActionGlobalWizardManualParingFragment

      if (this.isPairingOnly != other.isPairingOnly) return false

      return true
    }

    public override fun hashCode(): Int {
      var result = if (isPairingOnly) 1 else 0
      return result
    }

    public override fun toString(): String =
            "ActionGlobalWizardManualParingFragment(isPairingOnly=${isPairingOnly})"
  }

  /**
   * pairingCode is a non-null String with no default, so every construction must supply it.
   */
  private class ActionGlobalWizardHotelPairingFragment(
    public val pairingCode: String
  ) : NavDirections {
    public override val actionId: Int = 0

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("pairingCode", this.pairingCode)
        return result
      }

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || other::class != this::class) return false

      other as ActionGlobalWizardHotelPairingFragment

      if (this.pairingCode != other.pairingCode) return false

      return true
    }

    public override fun hashCode(): Int {
      var result = pairingCode.hashCode()
      return result
    }

    public override fun toString(): String =
            "ActionGlobalWizardHotelPairingFragment(pairingCode=${pairingCode})"
  }

  /**
   * The two names may be null, while pairingType and isFromSecondDevice are required.
   */
  private class ActionGlobalWizardCongratulationFragment(
    public val pairingType: PbComm.PairingType,
    public val isFromSecondDevice: Boolean,
    public val pairedDeviceName: String?,
    public val familyName: String?
  ) : NavDirections {
    public override val actionId: Int = 0

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // Parcelable is tried before Serializable; a type with neither makes reading arguments
        // throw UnsupportedOperationException, though construction itself succeeds. If PairingType
        // is an enum it takes the Serializable branch, since every Java enum is Serializable.
        if (Parcelable::class.java.isAssignableFrom(PbComm.PairingType::class.java)) {
          result.putParcelable("pairingType", this.pairingType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(PbComm.PairingType::class.java)) {
          result.putSerializable("pairingType", this.pairingType as Serializable)
        } else {
          // The message names the class from the reflective check, so the failure points at the
          // type lacking both interfaces.
          throw UnsupportedOperationException(PbComm.PairingType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putBoolean("isFromSecondDevice", this.isFromSecondDevice)
        // Null names are kept as null entries under their keys rather than dropped.
        result.putString("pairedDeviceName", this.pairedDeviceName)
        result.putString("familyName", this.familyName)
        return result
      }

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || other::class != this::class) return false

      other as ActionGlobalWizardCongratulationFragment

      // pairingType is compared with !=, which calls its equals, so two distinct but equal
      // instances match.
      if (this.pairingType != other.pairingType) return false
      if (this.isFromSecondDevice != other.isFromSecondDevice) return false
      if (this.pairedDeviceName != other.pairedDeviceName) return false
      if (this.familyName != other.familyName) return false

      return true
    }

    public override fun hashCode(): Int {
      // Worked example with hash h for pairingType, isFromSecondDevice true and both names null:
      // 31h+1, then 961h+31, then 29791h+961, wrapping on Int overflow.
      var result = pairingType.hashCode()
      result = 31 * result + (if (isFromSecondDevice) 1 else 0)
      result = 31 * result + (pairedDeviceName?.hashCode() ?: 0)
      result = 31 * result + (familyName?.hashCode() ?: 0)
      return result
    }

    public override fun toString(): String =
            "ActionGlobalWizardCongratulationFragment(pairingType=${pairingType}, isFromSecondDevice=${isFromSecondDevice}, pairedDeviceName=${pairedDeviceName}, familyName=${familyName})"
  }

  private class ActionGlobalPromotionFragment(
    public val promotion: Promotion
  ) : NavDirections {
    public override val actionId: Int = 0

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // Same Parcelable-then-Serializable choice as for pairingType, made on each read of
        // arguments.
        if (Parcelable::class.java.isAssignableFrom(Promotion::class.java)) {
          result.putParcelable("promotion", this.promotion as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Promotion::class.java)) {
          result.putSerializable("promotion", this.promotion as Serializable)
        } else {
          throw UnsupportedOperationException(Promotion::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }

    public override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || other::class != this::class) return false

      other as ActionGlobalPromotionFragment

      // Equality rests entirely on Promotion's own equals.
      if (this.promotion != other.promotion) return false

      return true
    }

    public override fun hashCode(): Int {
      // Must agree with that equals, so the hash is simply the promotion's hash.
      var result = this.promotion.hashCode()
      return result
    }

    public override fun toString(): String = "ActionGlobalPromotionFragment(promotion=${promotion})"
  }

  companion object
}
