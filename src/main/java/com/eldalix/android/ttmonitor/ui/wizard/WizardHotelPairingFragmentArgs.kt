package com.eldalix.android.ttmonitor.ui.wizard

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the hotel pairing screen: the pairing code it was opened with.
 */
data class WizardHotelPairingFragmentArgs(
    val pairingCode: String
) : NavArgs {

    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("pairingCode", this.pairingCode)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WizardHotelPairingFragmentArgs {
            bundle.classLoader = WizardHotelPairingFragmentArgs::class.java.classLoader
            val pairingCode = bundle.getString("pairingCode")
                ?: throw IllegalArgumentException("Argument \"pairingCode\" is marked as non-null but was passed a null value.")
            return WizardHotelPairingFragmentArgs(pairingCode)
        }
    }
}
