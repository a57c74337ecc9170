package com.eldalix.ttm.backend.common.tasks.purchases.promotions;

/**
 * Offer sent by a hotel's tablet when a guest's device pairs with it; names the tablet.
 */
public class HotelTabletPromotion extends Promotion {

    public final String manufacturer;
    public final String model;

    public HotelTabletPromotion(String manufacturer, String model) {
        this.manufacturer = manufacturer;
        this.model = model;
    }
}
