package com.eldalix.android.ttmonitor.extensions
