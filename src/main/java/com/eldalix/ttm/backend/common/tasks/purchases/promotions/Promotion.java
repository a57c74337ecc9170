package com.eldalix.ttm.backend.common.tasks.purchases.promotions;

import java.io.Serializable;

import pb.PbComm;

/**
 * An offer shown to the user (invite a friend, premium gift, hotel, promo code). Screens pass it
 * on as a Serializable argument; pairing sends it to the other device as its protobuf form.
 */
public abstract class Promotion implements Serializable {

    public PbComm.Promotion toProto() {
        return PbComm.Promotion.getDefaultInstance();
    }
}
