/*
 * Describes a lullaby from the built-in library by identifier, category, duration and loop flag.
 * The identifier drives its file name, its asset path and the cloud request for its URL.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;

import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ParseLibraryLullaby implements Lullaby {
    public final String identifier;
    public final LullabyCategory category;
    public final long duration;
    public final boolean looped;

    public ParseLibraryLullaby(String identifier, LullabyCategory category, long duration, boolean looped) {
        this.identifier = identifier;
        this.category = category;
        this.duration = duration;
        this.looped = looped;
    }

    @Override
    @Nonnull
    public final String getFileName() {
        // For identifier "rain" the file is "rain.ogg"; LullabyDownloadCallback saves downloads
        // under this name in the "lullabies" folder.
        return identifier + ".ogg";
    }

    @Override
    public final void fetchUrl(@Nonnull final LullabiesCloudCode.GetLullabyUrlCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("libraryIdentifier", identifier);
        // The reply is handled by LullabyUrlCallback, which reads result.url.
        ParseCloud.callFunction("getLibraryLullabyUrl", params, new LullabyUrlCallback(callback, 1), true);
    }

    @Override
    @Nullable
    public final String getIdentifier() {
        return this.identifier;
    }

    @Override
    @Nullable
    public final String getAssetPath() {
        // Returns the bare identifier, the same value as getIdentifier, with no extension.
        return this.identifier;
    }

    public final long getDurationMs() {
        return duration;
    }

    @Override
    public final boolean isLooped() {
        return this.looped;
    }
}
