package com.eldalix.ttm.backend.common.tasks.rewards;

/**
 * A reward that grants premium for a number of days.
 */
public class Reward {

    public final int durationDays;

    public Reward(int durationDays) {
        this.durationDays = durationDays;
    }
}
