/*
 * Keeps string entries for the backend keychain interface in Hawk storage, which the constructor
 * initializes with the application context so every later put, get or remove finds it ready.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes

import com.orhanobut.hawk.Hawk
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.ttm.backend.common.core.keychain.IKeychain

class AndroidKeyChain : IKeychain {

    init {
        Hawk.init(Core.appContext).build()
    }

    override fun put(key: String, value: String) {
        Hawk.put(key, value)
    }

    override fun get(key: String): String? {
        return Hawk.get(key)
    }

    override fun remove(key: String) {
        Hawk.delete(key)
    }

}
