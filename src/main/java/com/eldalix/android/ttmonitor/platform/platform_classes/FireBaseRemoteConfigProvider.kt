/*
 * Supplies remote configuration to the backend as a map of string keys to string values, read from
 * Firebase Remote Config. The constructor sets a 900-second minimum fetch interval and snapshots
 * the values the instance already holds; fetch downloads and activates new values, then snapshots
 * again, and getConfig returns the latest snapshot.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.eldalix.ttm.backend.common.helpers.GetRemoteConfigCallback
import com.eldalix.ttm.backend.common.helpers.RemoteConfigProvider

class FireBaseRemoteConfigProvider : RemoteConfigProvider {

    companion object {

        const val DEFAULT_VALUE: Int = 0

        fun getAllValues(firebaseRemoteConfig: FirebaseRemoteConfig): HashMap<String, String> {
            val map = HashMap<String, String>()
            // An empty prefix matches every key, so the map holds all known parameters, each read
            // as a string.
            val allKeys = firebaseRemoteConfig.getKeysByPrefix("")
            allKeys.forEach { key ->
                val value: String = firebaseRemoteConfig.getString(key)
                map[key] = value
            }
            return map
        }


    }

    private val remoteConfig: FirebaseRemoteConfig
    private var cachedValues = HashMap<String, String>()

    init {
        remoteConfig = FirebaseRemoteConfig.getInstance()

        remoteConfig.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(900L)
                .build()
        )

        cachedValues = getAllValues(remoteConfig)
    }

    override fun fetch(callback: GetRemoteConfigCallback?) {
        // Values fetched within the last 900 seconds are reused instead of being downloaded again.
        remoteConfig.fetch(900L)
            .onSuccessTask { remoteConfig.activate() }
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    cachedValues = getAllValues(remoteConfig)
                }
                // Runs after a failure too, handing over the previous snapshot, so the callback
                // gets a map in both cases.
                callback?.onRemoteConfigLoaded(cachedValues)
            }
    }

    override fun getConfig(): HashMap<String, String> {
        return cachedValues
    }
}
