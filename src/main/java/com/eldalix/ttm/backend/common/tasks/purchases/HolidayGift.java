/*
 * Holds the app's remote configuration, looked up once when the class is initialized.
 */
package com.eldalix.ttm.backend.common.tasks.purchases;

import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.helpers.RemoteConfig;

public class HolidayGift {
    public static final RemoteConfig remoteConfig = CommonApp.getInstance().getRemoteConfig();
}
