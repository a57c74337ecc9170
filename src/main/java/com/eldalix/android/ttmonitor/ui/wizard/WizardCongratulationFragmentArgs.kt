package com.eldalix.android.ttmonitor.ui.wizard

import android.os.Bundle
import androidx.navigation.NavArgs
import pb.PbComm

/**
 * Arguments of the congratulation screen shown after a pairing.
 */
data class WizardCongratulationFragmentArgs(
    val pairingType: PbComm.PairingType,
    val isFromSecondDevice: Boolean,
    val pairedDeviceName: String,
    val familyName: String?
) : NavArgs {

    fun toBundle(): Bundle {
        val result = Bundle()
        result.putSerializable("pairingType", this.pairingType)
        result.putBoolean("isFromSecondDevice", this.isFromSecondDevice)
        result.putString("pairedDeviceName", this.pairedDeviceName)
        result.putString("familyName", this.familyName)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WizardCongratulationFragmentArgs {
            bundle.classLoader = WizardCongratulationFragmentArgs::class.java.classLoader
            val pairingType = bundle.getSerializable("pairingType") as PbComm.PairingType?
                ?: throw IllegalArgumentException("Required argument \"pairingType\" is missing and does not have an android:defaultValue")
            return WizardCongratulationFragmentArgs(
                pairingType,
                bundle.getBoolean("isFromSecondDevice"),
                bundle.getString("pairedDeviceName").orEmpty(),
                bundle.getString("familyName")
            )
        }
    }
}
