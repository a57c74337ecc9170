/*
 * Describes a store product offered for purchase, with an optional trial length and trial unit,
 * built from a cloud JSON entry by fromJson.
 */
package com.eldalix.ttm.backend.common.tasks.purchases;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONObject;

public class PurchaseProduct {

    @Nonnull
    public final String productId;

    @Nullable
    public final Integer trialDuration;

    @Nullable
    public final TrialPeriod trialPeriod;

    public PurchaseProduct(@Nonnull String productId, String platform, @Nullable Integer trialDuration, @Nullable TrialPeriod trialPeriod, boolean isEligibleForIntroductoryPrice) {
        this.productId = productId;

        this.trialDuration = trialDuration;
        this.trialPeriod = trialPeriod;
    }

    @Nonnull
    public String getProductIdentifier() {
        return productId;
    }

    /**
     * The trial's length, counted in {@link #trialPeriod} units.
     */
    @Nullable
    public Integer getTrialDays() {
        return trialDuration;
    }

    /**
     * Returns null when productId or platform is missing, because the thrown exception is caught.
     * optString gives an empty string for a missing trialPeriod, so the branch still runs and such
     * a product gets trialDuration 0 and a null trialPeriod. Example: trialPeriod "week" with
     * trialDuration 1 gives 1 and week, while an unknown unit keeps the duration with a null
     * period.
     */
    public static PurchaseProduct fromJson(JSONObject json) {
        try {
            String productId = json.getString("productId");
            String platform = json.getString("platform");
            boolean isEligibleForIntroductoryPrice = json.optBoolean("isEligibleForIntroductoryPrice", false);

            Integer trialDuration = null;
            TrialPeriod trialPeriod = null;

            String trialPeriodString = json.optString("trialPeriod");
            if (trialPeriodString != null) {
                trialDuration = json.optInt("trialDuration");

                trialPeriod = switch (trialPeriodString) {
                    case "day" -> TrialPeriod.day;
                    case "week" -> TrialPeriod.week;
                    case "month" -> TrialPeriod.month;
                    default -> null;
                };
            }
            return new PurchaseProduct(productId, platform, trialDuration, trialPeriod, isEligibleForIntroductoryPrice);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
