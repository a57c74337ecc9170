package com.eldalix.ttm.backend.common.helpers;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Callback interface for getting a list of promotions.
 */
public interface GetPromotionsCallback {
    /**
     * The list is never null; an empty list means no promotions.
     */
    void onPromotionsLoaded(@Nonnull List<String> promotions);
}
