// Stand-in for the FAQ library of the app's maker (not served by any registry): the library's own
// stored values (the cached articles, their hash, the base URL of their pictures).
package com.android.tappytaps.faq.library.main;

import android.content.Context;
import android.content.SharedPreferences;

public final class SettingsManager {
    public final SharedPreferences preferences;

    private SettingsManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("faq_library", Context.MODE_PRIVATE);
    }

    public static SettingsManager getInstance(Context context) {
        return new SettingsManager(context);
    }
}
