/*
 * Matches objects against a held value, with the comparison chosen by type: types 0 and 1 both
 * compare a WebRtcStats id with a String, and any other type compares a PromoCodeType's type with
 * a PbComm.PromoCodePromotion.Type. The and, negate and or overrides call the same Predicate$_CC
 * defaults for every type.
 */
package app.filters;

import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.webrtcstats.WebRtcStats;
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.PromoCodeType;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

import pb.PbComm;

public final class MatchingPredicate implements java.util.function.Predicate {
  public final int type;

  /**
   * Its runtime class must suit the type, a String for 0 and 1 and a promotion Type otherwise,
   * because test casts it without a check.
   */
  public final Object value;

  public MatchingPredicate(int n, Object object) {
    this.type = n;
    this.value = object;
  }

  @Override
  public final Predicate and(Predicate predicate) {
    switch (this.type) {
      case 0: {
        return Predicate$_CC.$default$and(this, predicate);
      }
      case 1: {
        return Predicate$_CC.$default$and(this, predicate);
      }
      default: {
        return Predicate$_CC.$default$and(this, predicate);
      }
    }
  }

  @Override
  public final Predicate negate() {
    switch (this.type) {
      case 0: {
        return Predicate$_CC.$default$negate(this);
      }
      case 1: {
        return Predicate$_CC.$default$negate(this);
      }
      default: {
        return Predicate$_CC.$default$negate(this);
      }
    }
  }

  @Override
  public final Predicate or(Predicate predicate) {
    switch (this.type) {
      case 0: {
        return Predicate$_CC.$default$or(this, predicate);
      }
      case 1: {
        return Predicate$_CC.$default$or(this, predicate);
      }
      default: {
        return Predicate$_CC.$default$or(this, predicate);
      }
    }
  }

  @Override
  public final boolean test(Object object) {
    switch (this.type) {
      case 0: {
        // Example: value "a" passes stats with id "a" and fails stats with id "b"; a null id
        // throws NullPointerException.
        return ((WebRtcStats)object).id.equals((String)this.value);
      }
      case 1: {
        return ((WebRtcStats)object).id.equals((String)this.value);
      }
      default: {
        return ((PromoCodeType)object).type.equals((PbComm.PromoCodePromotion.Type)this.value);
      }
    }
  }
}
