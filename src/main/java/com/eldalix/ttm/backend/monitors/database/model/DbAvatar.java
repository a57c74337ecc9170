package com.eldalix.ttm.backend.monitors.database.model;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.monitors.dao.AvatarsDao;
import com.eldalix.ttm.backend.monitors.tasks.avatars.AvatarPreviewMode;
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.AvatarAppearance;
import com.eldalix.ttm.backend.monitors.types.Sex;
import com.yahoo.squidb.data.SquidCursor;

import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DbAvatar extends BaseDbAvatar {

	public static final Logger logger = TMLog.getLogger(BaseDbAvatar.class, LogLevel.info.level);	
	
	/**
	 * Every column starts null except sex, which defaults to MALE.
	 */
	public DbAvatar() {
		set(parseProfileImageFileJson, null);
		set(profileImageName, null);
		set(birthDate, null);
		setSex(Sex.MALE);
		set(name, null);
        set(serverId, null);
        set(moreDataJson, null);
	}
	
	public static DbAvatar create() {		
        // The app's avatar kind (baby or pet) decides the model class.
        try {
            return AvatarsDao.getModelClass().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
	}

	public abstract void loadFromJson(JSONObject payloadJson);

	/**
	 * Reads the look stored in the customization column (null when none is stored).
	 */
	public abstract void parseAppearance(String appearance);

	@Nonnull
	public abstract AvatarAppearance getAppearance();

	@Nonnull
	public JSONObject getMoreData() throws JSONException {
        // A null moreDataJson gives an empty object, so loadFromJson never receives null from here.
        String payload = get(moreDataJson);
        //noinspection ConstantConditions
        if(payload == null) return new JSONObject();
        return new JSONObject(payload);
    }

	@Nullable
	public ParseFile getParseFile() {
		// Returns null when no image JSON is stored or it fails to parse; the parse error is only
		// logged.
		if (getParseProfileImageFileJson() != null) {
			try {
				return new ParseFile(new JSONObject(getParseProfileImageFileJson()));
			} catch (JSONException e) {
				logger.warning("Cannot parse JSON, " + e.getMessage());
			}			
		}
				
		return null;
	}

	/** The profile image's address (null without one). */
	@Nullable
	public String getImageUrl() {
		ParseFile file = getParseFile();
		return file == null ? null : file.url;
	}

	@Nullable
	public Long getBirthday() {
		return getBirthDate();
	}

	/** How the avatar is shown, kept in the previewMode column (the illustration when none is set). */
	@Nonnull
	public AvatarPreviewMode getAvatarPreviewMode() {
		String mode = get(previewMode);
		return AvatarPreviewMode.PROFILE_IMAGE.name().equals(mode) ? AvatarPreviewMode.PROFILE_IMAGE : AvatarPreviewMode.ILLUSTRATION;
	}

	public void setAvatarPreviewMode(@Nonnull AvatarPreviewMode mode) {
		set(previewMode, mode.name());
	}

	public final String getAvatarId() {
		return getServerId();
	}

	public final String getParseProfileImageFileJson() {
		return get(parseProfileImageFileJson);
	}

	public final void applyPayload() {
		try {
			loadFromJson(getMoreData());
		} catch (JSONException e) {
			logger.warning("Cannot parse JSON, " + e.getMessage());
		}
	}

	@Override
	public void readPropertiesFromCursor(SquidCursor<?> c) {
		super.readPropertiesFromCursor(c);
		// Reapplies the extra-data JSON after each row load so subclass state follows the columns;
		// malformed JSON is logged, not thrown. The look is read after it, since a baby's default
		// look takes the skin color kept in the JSON.
		applyPayload();
		parseAppearance(get(avatarCustomization));
	}
}
