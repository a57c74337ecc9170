package com.eldalix.ttm.backend.common.whatsnew;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;

import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Ends the "likeWhatsNew" cloud call. The answer carries nothing the app reads; a failed like is
 * logged. Built as (owner, kind); kind 0 is the like of the "What's new" dialog, which passes no owner.
 */
public class LikeResultCallback implements IParseFunctionCallback {
    public static final Logger logger = TMLog.getLogger(LikeResultCallback.class, LogLevel.info.level);

    public final Object owner;
    public final int kind;

    public LikeResultCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void done(JSONObject object, ParseException e) {
        if (e != null) {
            logger.warning("Like of what's new failed: " + e.getCode() + " " + e.getMessage());
        }
    }
}
