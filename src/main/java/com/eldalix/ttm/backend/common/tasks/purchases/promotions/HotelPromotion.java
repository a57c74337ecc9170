package com.eldalix.ttm.backend.common.tasks.purchases.promotions;

/**
 * Offer for guests of a partner hotel.
 */
public class HotelPromotion extends Promotion {
}
