package com.eldalix.ttm.backend.common.tasks.purchases.promotions;

import pb.PbComm;

/**
 * Kind of promo code offer, with its protobuf value.
 */
public enum PromoCodeType {
    HOLIDAY_GIFT(PbComm.PromoCodePromotion.Type.HOLIDAY_GIFT),
    APP_UPGRADE(PbComm.PromoCodePromotion.Type.APP_UPGRADE);

    public final PbComm.PromoCodePromotion.Type type;

    PromoCodeType(PbComm.PromoCodePromotion.Type type) {
        this.type = type;
    }
}
