/*
 * Predicate used to select parent sessions. Mode 0 keeps connected sessions, and every other mode
 * keeps sessions whose parent state reports monitoring as active. The and, or and negate overrides
 * delegate to the interface defaults in every mode, so composed predicates still call test below.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;


import java.util.function.Predicate;

public final class BabyToParentSessionFilter implements Predicate<BabyToParentSession> {
    /**
     * Only test reads this value, and modes 1 and above behave the same.
     */
    public final int mode;

    public BabyToParentSessionFilter(int i) {
        this.mode = i;
    }

    public final Predicate and(Predicate predicate) {
        switch (this.mode) {
            case 0:
                return Predicate.super.and(predicate);
            case 1:
                return Predicate.super.and(predicate);
            default:
                return Predicate.super.and(predicate);
        }
    }

    public final Predicate negate() {
        switch (this.mode) {
            case 0:
                return Predicate.super.negate();
            case 1:
                return Predicate.super.negate();
            default:
                return Predicate.super.negate();
        }
    }

    public final Predicate or(Predicate predicate) {
        switch (this.mode) {
            case 0:
                return Predicate.super.or(predicate);
            case 1:
                return Predicate.super.or(predicate);
            default:
                return Predicate.super.or(predicate);
        }
    }

    @Override // java.util.function.Predicate
    public final boolean test(BabyToParentSession babyToParentSession) {
        // Example: a session with connected true but monitoringActive false passes mode 0 and
        // fails mode 1.
        switch (this.mode) {
            case 0:
                return babyToParentSession.connected;
            case 1:
                return babyToParentSession.parentState.monitoringActive;
            default:
                return babyToParentSession.parentState.monitoringActive;
        }
    }
}
