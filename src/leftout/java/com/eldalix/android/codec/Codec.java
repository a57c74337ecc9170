/*
 * Loads the native iLBC_codec library through ReLinker when the class is first initialized.
 */
package com.eldalix.android.codec;

import com.getkeepsafe.relinker.ReLinker;
import com.eldalix.android.ttmonitor.MyApp;

public class Codec {

    static {
        ReLinker.loadLibrary(MyApp.context, "iLBC_codec");
    }

}
