package com.eldalix.ttm.backend.common.comm.core.threading;

import java.util.TimerTask;

public class SerialOperationQueue$3 extends TimerTask {

    @Override
    public void run() {
        // This Exception is built and discarded. throw null raises NullPointerException, so run
        // always throws.
        new Exception("Exeption");
        throw null;
    }
}
