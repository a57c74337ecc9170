package com.eldalix.android.ttmonitor.platform.platform_classes.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.db.OpenHelperCreator;
import com.eldalix.ttm.backend.common.core.network.status.NetworkStatus;
import com.eldalix.ttm.backend.common.core.network.status.NetworkType;
import com.yahoo.squidb.android.AndroidOpenHelper;
import com.yahoo.squidb.android.SQLiteDatabaseAdapter;
import com.yahoo.squidb.data.ISQLiteOpenHelper;
import com.yahoo.squidb.data.SquidDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The network status the backend sees, from Android's connectivity service: the active network at
 * start, then the default-network callbacks (validated internet, lost network).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStatusMonitorAndroidTest {
    private ShadowConnectivityManager connectivity;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        Core.setAppContext(context);
        OpenHelperCreator.instance = new OpenHelperCreator() {
            @Override
            public ISQLiteOpenHelper createOpenHelper(String name, SquidDatabase.OpenHelperDelegate delegate, int version) {
                return new AndroidOpenHelper(context, name, delegate, version);
            }
        };
        CommonDatabase.instance = new CommonDatabase() {
            @Override
            public void upgradeDatabase(SQLiteDatabaseAdapter db, int oldVersion) {
            }

            @Override
            public void initializeDatabase() {
            }
        };
        UserDefaults.instance = null;
        connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private static NetworkInfo info(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private static NetworkCapabilities capabilities(int... capabilities) {
        NetworkCapabilities result = ShadowNetworkCapabilities.newInstance();
        for (int capability : capabilities) shadowOf(result).addCapability(capability);
        return result;
    }

    @Test
    public void statusAtStartComesFromTheActiveNetwork() {
        connectivity.setActiveNetworkInfo(info(ConnectivityManager.TYPE_MOBILE, true));
        NetworkStatusMonitor monitor = new NetworkStatusMonitor();
        monitor.start();
        assertEquals(NetworkStatus.AVAILABLE, monitor.currentStatus);
        assertEquals(NetworkType.CELLULAR, monitor.currentType);

        connectivity.setActiveNetworkInfo(null);
        NetworkStatusMonitor offline = new NetworkStatusMonitor();
        offline.start();
        assertEquals(NetworkStatus.NOT_AVAILABLE, offline.currentStatus);
        assertEquals(NetworkType.NONE, offline.currentType);
    }

    @Test
    public void defaultNetworkCallbacksNeedValidatedInternetAndLosingTheLastNetworkIsNotAvailable() {
        connectivity.setActiveNetworkInfo(null);
        NetworkStatusMonitor monitor = new NetworkStatusMonitor();
        monitor.start();
        ConnectivityManager.NetworkCallback callback = connectivity.getNetworkCallbacks().iterator().next();

        Network wifi = ShadowNetwork.newInstance(1);
        connectivity.addNetwork(wifi, info(ConnectivityManager.TYPE_WIFI, true));
        callback.onCapabilitiesChanged(wifi, capabilities(NetworkCapabilities.NET_CAPABILITY_INTERNET));
        assertEquals(NetworkStatus.NOT_AVAILABLE, monitor.currentStatus);
        assertEquals(NetworkType.WIFI, monitor.currentType);

        callback.onCapabilitiesChanged(wifi, capabilities(NetworkCapabilities.NET_CAPABILITY_INTERNET,
                NetworkCapabilities.NET_CAPABILITY_VALIDATED));
        assertEquals(NetworkStatus.AVAILABLE, monitor.currentStatus);

        connectivity.setActiveNetworkInfo(info(ConnectivityManager.TYPE_MOBILE, true));
        callback.onLost(wifi);
        assertEquals(NetworkStatus.AVAILABLE, monitor.currentStatus);

        connectivity.setActiveNetworkInfo(null);
        callback.onLost(wifi);
        assertEquals(NetworkStatus.NOT_AVAILABLE, monitor.currentStatus);
        assertEquals(NetworkType.NONE, monitor.currentType);

        monitor.stop();
        assertEquals(0, connectivity.getNetworkCallbacks().size());
    }
}
