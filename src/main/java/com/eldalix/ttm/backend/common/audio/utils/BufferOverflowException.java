/*
 * Checked IOException subtype for buffer overflow, adding no state or behavior.
 */
package com.eldalix.ttm.backend.common.audio.utils;

import java.io.IOException;

public class BufferOverflowException extends IOException {
	private static final long serialVersionUID = -322401823167626048L;

}
