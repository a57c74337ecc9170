package com.eldalix.ttm.backend.monitors.tasks.hotels;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.tasks.gifts.PremiumGiftFunctionality;
import com.eldalix.ttm.backend.common.tasks.gifts.RedeemPremiumGiftCallback;

import java.util.HashMap;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Cloud calls about partner hotels; their results are logged here.
 */
public class HotelsCloudCode {
    public static final Logger logger = TMLog.getLogger(HotelsCloudCode.class, LogLevel.DEFAULT.level);

    /**
     * Activates the hotel offer for the given device, or the plain hotel offer when neither
     * manufacturer nor model is given.
     */
    public static void activateHotelPromotion(@Nullable String manufacturer, @Nullable String model, @Nonnull RedeemPremiumGiftCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        if (manufacturer != null) {
            params.put("manufacturer", manufacturer);
        }
        if (model != null) {
            params.put("model", model);
        }
        PremiumGiftFunctionality.activate("activateHotelPromotion", params, callback);
    }
}
