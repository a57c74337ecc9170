/*
 * Serves the backend's file access from the Android app. Named bundled resources open as raw
 * resource streams, and requested directories are created under the app's files or cache directory
 * and returned as file URIs.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.file

import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.ttm.backend.common.core.files.IFileSystem

import java.io.File
import java.io.InputStream

class AndroidFileSystem : IFileSystem {

    private val cachePrefix = "/cache_"

    override fun openStream(fileExtension: String, name: String): InputStream? {
        // Names missing from Core.buildInFileResources yield null instead of throwing.
        return if (Core.buildInFileResources.containsKey(name)) {
            Core.appContext.resources.openRawResource(Core.buildInFileResources[name]!!)
        } else {
            null
        }
    }

    override fun getBaseUrl(path: String): String {
        val relativePath = "${Core.appContext.filesDir.absolutePath}/$path"
        return File(relativePath).apply {
            if (!exists()) {
                mkdir()
            }
        }.toURI().toString()
    }

    override fun getDirectoryPath(path: String): String {
        // cachePrefix is joined without a separator after cacheDir, so the path "img" becomes
        // <cacheDir>/cache_img.
        val relativePath = "${Core.appContext.cacheDir.absolutePath}$cachePrefix$path"
        return File(relativePath).apply {
            if (!exists()) {
                mkdir()
            }
        }.toURI().toString()
    }
}
