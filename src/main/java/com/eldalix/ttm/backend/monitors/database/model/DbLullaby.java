/*
 * Lullaby record that derives its file name and bundled asset path from the source's ordinal. It
 * requests its download address through a cloud function.
 */
package com.eldalix.ttm.backend.monitors.database.model;

import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabiesCloudCode;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.Lullaby;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabyUrlCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbLullaby;

import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DbLullaby extends BaseDbLullaby implements Lullaby {

	@Nonnull
	@Override
	public String getFileName() {
		// Ordinal 0 builds the name from the library identifier, so "x" gives "x.ogg"; ordinal 1
		// uses the stored audio file name; any other ordinal gives an empty string.
		switch (getSource().ordinal()) {
			case 0:
				return get(libraryIdentifier) + ".ogg";
			case 1:
				return get(audioParseFileName);
			default:
				return "";
		}
	}

	@Override
	public void fetchUrl(@Nonnull LullabiesCloudCode.GetLullabyUrlCallback callback) {
		HashMap<String, Object> params = new HashMap<>();
		// The cloud function receives the record's server id under the key lullabyId, and its
		// result reaches the caller's callback through the wrapper.
		params.put("lullabyId", getServerId());
		ParseCloud.callFunction("getLullabyUrl", params, new LullabyUrlCallback(callback, 0), true);
	}

	@Nullable
	@Override
	public String getIdentifier() {
		return get(libraryIdentifier);
	}

	@Nullable
	@Override
	public String getAssetPath() {
		// Only source 0 has a bundled asset: the library identifier, without the ".ogg" suffix.
		switch (getSource().ordinal()) {
			case 0:
				return get(libraryIdentifier);
			case 1:
				return null;
			default:
				return null;
		}
	}
	
	@Override
	public boolean isLooped() {
		return get(looped);
	}
}
