/*
 * Final class with no members, so it offers nothing to call.
 */
package com.eldalix.ttm.backend.common.core.files;

public final class FileExtension {
}
