/*
 * Holds a settings screen's loading flag as LiveData, which starts as false.
 */
package com.eldalix.android.ttmonitor.ui.settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SettingsViewModel : ViewModel() {
    val loadingState = MutableLiveData<Boolean>()

    init {
        loadingState.value = false
    }
}
