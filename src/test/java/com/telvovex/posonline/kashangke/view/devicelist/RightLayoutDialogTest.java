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
import com.telvovex.posonline.kashangke.entity.DaiLiShangEntity;
import com.telvovex.posonline.kashangke.util.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.PlatformServer;

/** The device list's agent panel: the agent tree asked from the platform (DaiLiShangUtil). */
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
    public void agentsAreShownAsATreeOfTheirParents() {
        dialog = open("agent", "123456");
        List<DaiLiShangEntity> roots = dialog.listResult;
        assertEquals(1, roots.size());
        DaiLiShangEntity top = roots.get(0);
        assertEquals("华南总代理", top.getAgentName());
        assertEquals(2, top.getLists().size());
        DaiLiShangEntity shenzhen = top.getLists().get(0).getAgentID() == 11 ? top.getLists().get(0) : top.getLists().get(1);
        assertEquals("深圳分销商", shenzhen.getAgentName());
        assertEquals(1, shenzhen.getLists().size());
        assertEquals("南山门店", shenzhen.getLists().get(0).getAgentName());
        assertEquals(0, shenzhen.getLists().get(0).getLists().size());
        assertEquals(View.GONE, dialog.nothing.getVisibility());
    }

    @Test
    public void aRefusedAccountShowsFail() {
        dialog = open("agent", "wrong");
        assertNull(dialog.listResult);
        assertEquals(dialog.nothing.getContext().getString(R.string.fail), dialog.nothing.getText().toString());
    }
}
