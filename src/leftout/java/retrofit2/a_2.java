/*
 * Runs on whichever thread executes it and reports one call outcome to a Callback, always naming
 * the outer call from owner.this$0 rather than its delegate.
 */
package retrofit2;

import java.io.IOException;

/**
 * Delivers a call result to a callback: kind 0 hands over a response, any other kind a failure.
 */
public final class a_2 implements Runnable {

    /**
     * Chooses how E is cast in run: 0 treats it as a Response, any other value as a Throwable.
     */
    public final int B;
    public final DefaultCallAdapterFactory$ExecutorCallbackCall$1 C;
    public final Callback D;
    public final Object E;

    public a_2(DefaultCallAdapterFactory$ExecutorCallbackCall$1 owner, Callback callback, Object payload, int kind) {
        this.B = kind;
        this.C = owner;
        this.D = callback;
        this.E = payload;
    }

    @Override
    public final void run() {
        int kind = this.B;
        Callback callback = this.D;
        DefaultCallAdapterFactory$ExecutorCallbackCall$1 owner = this.C;
        Object payload = this.E;
        switch (kind) {
            case 0:
                Response response = (Response) payload;
                DefaultCallAdapterFactory.ExecutorCallbackCall call = owner.this$0;
                // Cancellation is checked when this runs, not when the response arrived, so a
                // cancel in between turns a response into an onFailure.
                if (call.delegate.isCanceled()) {
                    callback.onFailure(call, new IOException("Canceled"));
                } else {
                    callback.onResponse(call, response);
                }
                break;
            default:
                Throwable e = (Throwable) payload;
                callback.onFailure(owner.this$0, e);
                break;
        }
    }
}
