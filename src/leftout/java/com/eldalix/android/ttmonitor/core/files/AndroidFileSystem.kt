/*
 * Maps backend file-system requests onto app storage. Named categories become directories under
 * the app's files or cache directory, returned as file URI strings and created on demand. Resource
 * names are opened as raw resources through the ResourceEntries lookup table.
 */
package com.eldalix.android.ttmonitor.core.files

import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.ttm.backend.core.files.IFileSystem
import java.io.File
import java.io.InputStream

class AndroidFileSystem : IFileSystem {
    override fun getBaseUrl(category: String): String {
        return createDirectoryUri(MyApp.getAppContext().filesDir.absolutePath + "/" + category)
    }

    override fun getDirectoryPath(category: String): String {
        // Cache directories get a "cache_" prefix, so category "img" maps to <cacheDir>/cache_img.
        return createDirectoryUri(MyApp.getAppContext().cacheDir.absolutePath + "/cache_" + category)
    }

    override fun openStream(resourceName: String, type: String): InputStream? {
        // Unknown names yield null rather than throwing, and the type argument is not used.
        return if (ResourceEntries.resourceEntries.containsKey(resourceName)) {
            MyApp.getAppContext().resources.openRawResource(ResourceEntries.resourceEntries[resourceName]!!)
        } else {
            null
        }
    }

    private fun createDirectoryUri(path: String): String {
        return File(path).also {
            // mkdir creates only the last path segment, so filesDir or cacheDir must already
            // exist; its result is ignored.
            if (!it.exists()) it.mkdir()
        }.toURI().toString()
    }
}
