package com.eldalix.ttm.backend.model;

import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.configuration.AppCode;
import com.eldalix.ttm.backend.app.tasks.avatars.dao.BabyDbAvatar;
import com.eldalix.ttm.backend.app.tasks.avatars.dao.DogDbAvatar;
import com.eldalix.ttm.backend.app.types.Sex;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseFile;
import com.eldalix.ttm.backend.database.model.BaseDbAvatar;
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
        // APP_CODE_BIBINO yields a BabyDbAvatar; any other app code yields a DogDbAvatar.
        return TTMonitorApp.getInstance().monitorConfiguration.appCode == AppCode.APP_CODE_BIBINO ?
                new BabyDbAvatar() :
                new DogDbAvatar();
	}

	public abstract void applyJson(JSONObject payloadJson);

	@Nonnull
	public JSONObject getPayloadJson() throws JSONException {
        // A null moreDataJson gives an empty object, so applyJson never receives null from here.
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

	public final void applyPayload() {
		try {
			applyJson(getPayloadJson());
		} catch (JSONException e) {
			logger.warning("Cannot parse JSON, " + e.getMessage());
		}
	}

	@Override
	public void readPropertiesFromCursor(SquidCursor<?> c) {
		super.readPropertiesFromCursor(c);
		// Reapplies the extra-data JSON after each row load so subclass state follows the columns;
		// malformed JSON is logged, not thrown.
		applyPayload();
	}
}
