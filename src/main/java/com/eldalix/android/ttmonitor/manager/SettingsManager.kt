/*
 * Wraps the app's private preferences file and, whenever it is constructed, records launch
 * statistics in it: the first version code seen, the last launch time, a launch counter, the first
 * launch time and the last version code. Each construction runs this bookkeeping again, so the
 * counter counts constructions of this class. The boolean setters all end in saveBoolean.
 */
package com.eldalix.android.ttmonitor.manager

import android.content.Context
import android.content.pm.PackageManager
import com.eldalix.android.ttmonitor.MyApp

class SettingsManager {

    /**
     * The file is named after the package name plus "_preferences", which is the name Android's
     * default shared preferences use.
     */
    val preferences = MyApp.getAppContext().let { myApp ->
        myApp.getSharedPreferences("${myApp.packageName}_preferences", Context.MODE_PRIVATE)
    }

    init {
        // Created only for the side effects of its init block. It must come after the preferences
        // initializer, because initializers and init blocks run in declaration order and
        // BasicStatistics reads preferences.
        BasicStatistics()
    }

    /** The names the monitor service stores its flags under. */
    fun setBoolean(key: String, value: Boolean) = saveBoolean(key, value)

    fun putBoolean(key: String, value: Boolean) = saveBoolean(key, value)

    /**
     * apply() updates the in-memory map at once and writes to disk in the background, so a failed
     * write is never reported here.
     */
    fun saveBoolean(key: String, value: Boolean) {
        with(preferences.edit()) {
            // Inside with(editor) the editor is the innermost receiver, so this calls
            // Editor.putBoolean rather than this class's putBoolean.
            putBoolean(key, value)
            apply()
        }
    }

    private inner class BasicStatistics {
        private var currentVersionCode = 0

        init {
            val lastAppVersionCode = run {
                val firstVersionCode = preferences.getInt(PREF_FIRST_VERSION_CODE, 0)

                with(preferences) {
                    // A stored 0 means the key was never written, so the first version code seen
                    // is kept across later launches and upgrades.
                    if (firstVersionCode == 0) {
                        with(edit()) {
                            putInt(PREF_FIRST_VERSION_CODE, appVersionCode)
                            apply()
                        }
                    }
                }

                with(preferences.edit()) {
                    putLong(PREF_DATE_LAST_LAUNCH, System.currentTimeMillis())
                    apply()
                }

                with(preferences) {
                    // A missing counter reads as 0, so the first launch stores 1 and a stored 4
                    // becomes 5.
                    val launchCount = getInt(PREF_LAUNCH_COUNT, 0) + 1

                    with(edit()) {
                        putInt(PREF_LAUNCH_COUNT, launchCount)
                        apply()
                    }
                }

                // This is read before the update below, so it holds the previous run's version.
                preferences.getInt(PREF_LAST_VERSION_CODE, 0)
            }

            currentVersionCode = appVersionCode

            // Example: on a fresh install of version 12 the last version is 0, so the first launch
            // date is stored and 12 is saved. A later launch of 12 changes nothing. An upgrade to
            // 13 saves 13 but keeps the first launch date. A lower version never overwrites the
            // stored one.
            if (currentVersionCode > lastAppVersionCode) {
                with(preferences) {
                    if (lastAppVersionCode == 0) {
                        with(edit()) {
                            putLong(PREF_DATE_FIRST_LAUNCH, System.currentTimeMillis())
                            apply()
                        }
                    }

                    with(edit()) {
                        putInt(PREF_LAST_VERSION_CODE, currentVersionCode)
                        apply()
                    }
                }
            }
        }

        private val appVersionCode: Int
            get() {
                var appVersionCode = 0
                try {
                    val myApp = MyApp.getAppContext()
                    appVersionCode = myApp.packageManager
                        .getPackageInfo(myApp.packageName, 0)
                        .versionCode
                } catch (e: PackageManager.NameNotFoundException) {
                    // the version code stays 0
                }
                return appVersionCode
            }
    }

    companion object {
        private const val PREF_LAUNCH_COUNT = "basic_launch_count"
        private const val PREF_FIRST_VERSION_CODE = "basic_first_version_code"
        private const val PREF_LAST_VERSION_CODE = "basic_last_version_code"
        private const val PREF_DATE_FIRST_LAUNCH = "basic_date_first_launch"
        private const val PREF_DATE_LAST_LAUNCH = "basic_date_last_launch"
    }
}
