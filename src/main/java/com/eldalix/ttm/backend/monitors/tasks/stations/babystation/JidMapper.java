/*
 * A Function that maps an XmppDevice to its jid field, suited to mapping a stream of devices. The
 * type field changes nothing: apply has only a default branch, and andThen and compose use the
 * interface defaults for every type.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice;


import java.util.function.Function;

public final class JidMapper implements Function {
    public final int type;

    public JidMapper(int type) {
        this.type = type;
    }

    @Override
    public final Function andThen(Function function) {
        switch (this.type) {
            case 0:
                return Function.super.andThen(function);
            default:
                return Function.super.andThen(function);
        }
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.type) {
            default:
                // The input must be an XmppDevice. Any other object makes the cast throw
                // ClassCastException.
                return ((XmppDevice) obj).jid;
        }
    }

    public final Function compose(Function function) {
        switch (this.type) {
            case 0:
                return Function.super.compose(function);
            default:
                return Function.super.compose(function);
        }
    }
}
