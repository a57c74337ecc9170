/*
 * Callback for the product query: it receives a list of products on success, or a null list and
 * the exception on failure.
 */
package com.eldalix.ttm.backend.common.tasks.purchases;

import com.google.j2objc.annotations.ObjectiveCName;

import java.util.ArrayList;

import javax.annotation.Nullable;

public interface GetAvailableInAppPurchasesCallback {

    @ObjectiveCName("onResult:withError:")
    void onResult(@Nullable ArrayList<PurchaseProduct> result, @Nullable Exception error);

}
