package com.eldalix.ttm.backend.common.deeplinks;

import com.eldalix.ttm.backend.common.tasks.purchases.promotions.HotelPromotion;
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.InviteFriendPromotion;
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.PremiumGiftPromotion;
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.Promotion;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;

import javax.annotation.Nullable;

/**
 * Reads the links the app is opened with and keeps the last one pending until a screen handles
 * it. The link's last path segment names what it does:
 * {@code /inhotel?code=C} pairs with a hotel tablet, {@code /promo?value=V} activates a promo code,
 * {@code /gift} offers sending premium as a gift, {@code /promotion?type=T&referralId=R} shows an
 * offer (T: invite, gift, hotel).
 */
public class DeepLinkHandler {

    private static final DeepLinkHandler instance = new DeepLinkHandler();

    public static DeepLinkHandler getInstance() {
        return instance;
    }

    @Nullable
    public DeepLink pendingDeepLink;

    /**
     * Parses the link and makes it the pending one. An unknown or malformed link gives null and
     * leaves the pending link as it was.
     */
    @Nullable
    public DeepLink handleDeepLink(@Nullable String url) {
        DeepLink deepLink = parse(url);
        if (deepLink != null) {
            pendingDeepLink = deepLink;
        }
        return deepLink;
    }

    @Nullable
    public static DeepLink parse(@Nullable String url) {
        if (url == null) {
            return null;
        }
        URI uri;
        try {
            uri = new URI(url);
        } catch (Exception e) {
            return null;
        }
        String path = uri.getPath();
        if (path == null) {
            return null;
        }
        String action = path.substring(path.lastIndexOf('/') + 1);
        HashMap<String, String> query = queryParameters(uri.getRawQuery());

        switch (action) {
            case "inhotel": {
                String code = query.get("code");
                return code == null || code.isEmpty() ? null : new HotelTabletPairingDeepLink(code);
            }
            case "promo": {
                String value = query.get("value");
                return value == null || value.isEmpty() ? null : new PromoCodeDeepLink(value);
            }
            case "gift":
                return new PremiumGiftOfferDeepLink();
            case "promotion":
                return new PromotionDeepLink(promotion(query.get("type"), query.get("referralId")));
            default:
                return null;
        }
    }

    @Nullable
    private static Promotion promotion(@Nullable String type, @Nullable String referralId) {
        if ("invite".equals(type) && referralId != null) {
            return new InviteFriendPromotion(referralId);
        }
        if ("gift".equals(type) && referralId != null) {
            return new PremiumGiftPromotion(referralId);
        }
        if ("hotel".equals(type)) {
            return new HotelPromotion();
        }
        return null;
    }

    private static HashMap<String, String> queryParameters(@Nullable String rawQuery) {
        HashMap<String, String> parameters = new HashMap<>();
        if (rawQuery == null) {
            return parameters;
        }
        for (String pair : rawQuery.split("&")) {
            int separator = pair.indexOf('=');
            String name = separator < 0 ? pair : pair.substring(0, separator);
            String value = separator < 0 ? "" : pair.substring(separator + 1);
            try {
                parameters.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // A badly encoded parameter is left out.
            }
        }
        return parameters;
    }
}
