package com.eldalix.ttm.backend.common.scheduler;

import java.util.function.Predicate;

/**
 * A merged scheduler predicate. Kind 1 keeps the values that are set (the next start of each task,
 * null when a task runs on no day).
 */
public final class SchedulerTaskFilter implements Predicate<Object> {
    public final int kind;

    public SchedulerTaskFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object value) {
        switch (kind) {
            default:
                return value != null;
        }
    }
}
