package com.eldalix.android.ttmonitor.ui.parent_station.views

/** A view that previews a baby station's avatar and state in the parent station. */
interface IAvatarPreview
