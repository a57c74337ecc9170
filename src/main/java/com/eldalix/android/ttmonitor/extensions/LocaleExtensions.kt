package com.eldalix.android.ttmonitor.extensions

import com.eldalix.ttm.backend.common.configuration.CommonConfiguration
import java.util.Locale

/**
 * Address of the privacy policy page in this locale's language: setting ttm.privacyPolicyURL with
 * the language code appended as a query (by default this machine).
 */
fun Locale.privacyPolicyUrl(): String =
    CommonConfiguration.setting("privacyPolicyURL", "http://127.0.0.1/privacy") + "?lang=" + language
