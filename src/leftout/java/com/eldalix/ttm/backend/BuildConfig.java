package com.eldalix.ttm.backend;

public final class BuildConfig {
}
