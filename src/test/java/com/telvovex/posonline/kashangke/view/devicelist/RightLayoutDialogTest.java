package com.telvovex.posonline.kashangke.view.devicelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.util.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

/** The device list's agent panel when the platform refuses the account (the tree itself: DevicelistActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class RightLayoutDialogTest {

    private PlatformServer server;
    private RightLayoutDialog dialog;

    @Before
    public void setUp() {
        server = TestSupport.startPlatform();
        // what LoginActivity makes of API_URL
        HttpUtil.baseUrl = server.url() + "api/";
    }

    @After
    public void tearDown() {
        dialog.mHttpUtil.cancelAllRequest();
        server.stop();
    }

    private RightLayoutDialog open(String account, String password) {
        MyApplication.userName = account;
        MyApplication.passWord = password;
        Activity activity = Robolectric.setupActivity(Activity.class);
        final RightLayoutDialog d = new RightLayoutDialog(activity, new Handler(Looper.getMainLooper()));
        d.show(400, 800);
        TestSupport.waitFor("the agent list", () -> d.listResult != null || d.nothing.getVisibility() == View.VISIBLE);
        return d;
    }

    @Test
    public void aRefusedAccountShowsFail() {
        dialog = open("agent", "wrong");
        assertNull(dialog.listResult);
        assertEquals(dialog.nothing.getContext().getString(R.string.fail), dialog.nothing.getText().toString());
    }
}
