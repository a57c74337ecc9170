package com.eldalix.ttm.backend.common.tasks.purchases;

/**
 * Unit of a product's trial duration, in this order: days, weeks, months.
 */
public enum TrialPeriod {
    day,
    week,
    month
}
