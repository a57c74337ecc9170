/*
 * Supplies app configuration as plain string key/value maps read from Firebase Remote Config.
 * Construction sets a 15-minute minimum fetch interval. fetch downloads, activates and then hands
 * every active value to the callback. getConfig only reads the values that are already active and
 * never triggers a network fetch.
 */
package com.eldalix.android.ttmonitor.core.purchases

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.eldalix.ttm.backend.app.helpers.GetRemoteConfigCallback
import com.eldalix.ttm.backend.app.helpers.RemoteConfigProvider

class FireBaseRemoteConfigProvider : RemoteConfigProvider {

    companion object

    private var remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    init {
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(15 * 60) // 15 minutes
            .build()
        // The returned task is not awaited, so a fetch started right after construction may run
        // before these settings apply.
        remoteConfig.setConfigSettingsAsync(configSettings)
    }

    override fun fetch(callback: GetRemoteConfigCallback?) {
        // The 900-second cache expiration is passed on each call. When the fetch task fails, the
        // callback is never invoked.
        remoteConfig.fetch(15 * 60)
            .addOnCompleteListener { fetchTask ->
                if (fetchTask.isSuccessful) {
                    // The callback fires once activation completes, whether or not activation
                    // succeeded.
                    remoteConfig.activate().addOnCompleteListener {
                        callback?.onRemoteConfigLoaded(getAllValues(remoteConfig))
                    }
                }
            }
    }

    override fun getConfig(): HashMap<String, String> {
        return getAllValues(remoteConfig)
    }

    private fun getAllValues(config: FirebaseRemoteConfig): HashMap<String, String> {
        return HashMap<String, String>().apply {
            // An empty prefix matches every key, so the map holds all keys the config object
            // knows.
            config.getKeysByPrefix("").forEach { key ->
                val value = config.getString(key)
                put(key, value)
            }
        }
    }
}
