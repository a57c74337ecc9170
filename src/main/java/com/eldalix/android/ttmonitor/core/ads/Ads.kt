package com.eldalix.android.ttmonitor.core.ads
