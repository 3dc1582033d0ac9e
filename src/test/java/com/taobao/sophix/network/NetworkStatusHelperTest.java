package com.taobao.sophix.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** NetworkStatusHelper: the hot fix's view of the phone's network. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkStatusHelperTest {

    @Test
    public void aNetworkThatIsNotConnectedIsNoNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkStatusHelper.checkNetworkStatus(context);
        assertEquals(NetworkStatusHelper.NetworkStatus.WIFI, NetworkStatusHelper.getStatus());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        NetworkStatusHelper.checkNetworkStatus(context);
        assertEquals(NetworkStatusHelper.NetworkStatus.NO, NetworkStatusHelper.getStatus());
    }
}
