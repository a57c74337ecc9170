/*
 * Enumerates subscription billing periods and maps each to a product ID string.
 */
package com.eldalix.android.ttmonitor.core.purchases

enum class BasePlanType {
    WEEKLY,
    MONTHLY,
    YEARLY;

    val productId: String get() {
        val basePlan = when (this) {
            WEEKLY -> "p1w"
            MONTHLY -> "p1m"
            YEARLY -> "p1y"
        }
        // For example, MONTHLY yields subscription_premium.p1m.
        return "subscription_premium.$basePlan"
    }

    companion object {
    }
}
