package com.eldalix.ttm.backend.common.deeplinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.common.tasks.purchases.promotions.HotelPromotion;
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.InviteFriendPromotion;

import org.junit.Test;

/** Links the app is opened with: which action each names, and how one stays pending until consumed. */
public class DeepLinkHandlerTest {

    @Test
    public void linksParseIntoTheirActions() {
        HotelTabletPairingDeepLink hotel = (HotelTabletPairingDeepLink) DeepLinkHandler.parse("http://127.0.0.1/inhotel?code=AB%2012");
        assertEquals("AB 12", hotel.pairingCode);
        assertEquals("X7", ((PromoCodeDeepLink) DeepLinkHandler.parse("https://127.0.0.1/app/promo?value=X7&x=1")).promoCode);
        assertTrue(DeepLinkHandler.parse("http://127.0.0.1/gift") instanceof PremiumGiftOfferDeepLink);

        PromotionDeepLink invite = (PromotionDeepLink) DeepLinkHandler.parse("http://127.0.0.1/promotion?type=invite&referralId=r1");
        assertEquals("r1", ((InviteFriendPromotion) invite.promotion).referralId);
        assertTrue(((PromotionDeepLink) DeepLinkHandler.parse("http://127.0.0.1/promotion?type=hotel")).promotion instanceof HotelPromotion);
        // An unknown offer still gives a promotion link, but without a promotion.
        assertNull(((PromotionDeepLink) DeepLinkHandler.parse("http://127.0.0.1/promotion?type=other")).promotion);
    }

    @Test
    public void unknownOrIncompleteLinksGiveNothing() {
        assertNull(DeepLinkHandler.parse(null));
        assertNull(DeepLinkHandler.parse("http://127.0.0.1/elsewhere?code=1"));
        assertNull(DeepLinkHandler.parse("http://127.0.0.1/inhotel"));
        assertNull(DeepLinkHandler.parse("http://127.0.0.1/promo?value="));
        assertNull(DeepLinkHandler.parse("not a link ::"));
    }

    @Test
    public void linkStaysPendingUntilConsumed() {
        DeepLinkHandler handler = DeepLinkHandler.getInstance();
        DeepLink first = handler.handleDeepLink("http://127.0.0.1/promo?value=A");
        assertSame(first, handler.pendingDeepLink);
        // An unknown link leaves the pending one in place.
        assertNull(handler.handleDeepLink("http://127.0.0.1/unknown"));
        assertSame(first, handler.pendingDeepLink);

        DeepLink second = handler.handleDeepLink("http://127.0.0.1/gift");
        // Consuming a link that is no longer pending does not drop the newer one.
        first.consume();
        assertSame(second, handler.pendingDeepLink);
        second.consume();
        assertNull(handler.pendingDeepLink);
    }
}
