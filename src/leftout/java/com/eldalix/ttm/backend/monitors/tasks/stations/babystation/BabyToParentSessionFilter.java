package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

/**
 * Mode 0 keeps connected sessions. Any other mode keeps sessions whose parent has monitoring
 * active.
 */
public final class BabyToParentSessionFilter implements Predicate<BabyToParentSession> {
    public final int mode;

    public BabyToParentSessionFilter(int i) {
        this.mode = i;
    }

    /**
     * The combinators behave the same in every mode and combine with this filter's own test.
     */
    public final Predicate and(Predicate predicate) {
        switch (this.mode) {
            case 0:
                return Predicate$_CC.$default$and(this, predicate);
            case 1:
                return Predicate$_CC.$default$and(this, predicate);
            default:
                return Predicate$_CC.$default$and(this, predicate);
        }
    }

    public final Predicate negate() {
        switch (this.mode) {
            case 0:
                return Predicate$_CC.$default$negate(this);
            case 1:
                return Predicate$_CC.$default$negate(this);
            default:
                return Predicate$_CC.$default$negate(this);
        }
    }

    public final Predicate or(Predicate predicate) {
        switch (this.mode) {
            case 0:
                return Predicate$_CC.$default$or(this, predicate);
            case 1:
                return Predicate$_CC.$default$or(this, predicate);
            default:
                return Predicate$_CC.$default$or(this, predicate);
        }
    }

    @Override // java.util.function.Predicate
    public final boolean test(BabyToParentSession babyToParentSession) {
        switch (this.mode) {
            case 0:
                return babyToParentSession.connected;
            case 1:
                // Every mode except 0 requires parentState to be non-null.
                return babyToParentSession.parentState.monitoringActive;
            default:
                return babyToParentSession.parentState.monitoringActive;
        }
    }
}
