package com.eldalix.ttm.backend.common.tasks.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Products of getAvailableInAppPurchases read into the app's products: trial periods and the required fields. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    @Test
    public void productsReadWithTheirTrial() throws Exception {
        PurchaseProduct weekly = PurchaseProduct.fromJson(new JSONObject(
                "{\"productId\":\"premium_year\",\"platform\":\"android_billing5\",\"trialPeriod\":\"week\",\"trialDuration\":2}"));
        assertEquals("premium_year", weekly.productId);
        assertEquals(TrialPeriod.week, weekly.trialPeriod);
        assertEquals(Integer.valueOf(2), weekly.trialDuration);

        // An unknown period keeps the duration but gives no period.
        PurchaseProduct odd = PurchaseProduct.fromJson(new JSONObject(
                "{\"productId\":\"p\",\"platform\":\"a\",\"trialPeriod\":\"year\",\"trialDuration\":1}"));
        assertNull(odd.trialPeriod);
        assertEquals(Integer.valueOf(1), odd.trialDuration);
    }

    @Test
    public void productWithoutIdOrPlatformIsDropped() throws Exception {
        assertNull(PurchaseProduct.fromJson(new JSONObject("{\"platform\":\"android_billing5\"}")));
        assertNull(PurchaseProduct.fromJson(new JSONObject("{\"productId\":\"premium_year\"}")));
    }
}
