package com.telvovex.posonline.kashangke.view.mainytmb.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.dao.pushmsg.PushMsgDao;
import com.telvovex.posonline.kashangke.entity.MsgWarn;
import com.telvovex.posonline.kashangke.entity.NoticeType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The pushed notices screen: all of them or one title, unread first; clearing asks first; leaving marks them read. */
@RunWith(RobolectricTestRunner.class)
public class DetailsMsgActivityTest {

    private PushMsgDao dao;

    @Before
    public void setUp() {
        MyApplication.userName = "demo";
        MyApplication.noticeList.clear();
        dao = new PushMsgDao(TestSupport.app());
        notice("demo", "1", "报警", "深圳测试车 断电报警", 0);
        notice("demo", "2", "报警", "广州货车 震动报警", 0);
        notice("demo", "3", "报警", "北京轿车 SOS报警", 1);
        notice("demo", "4", "通知", "设备已续费", 0);
        notice("agent", "5", "报警", "别人的报警", 0);
    }

    /** Stored as PushService stores it; the user's unread ones are in MyApplication.noticeList, as the login leaves them. */
    private void notice(String user, String id, String title, String content, int isRead) {
        NoticeType n = new NoticeType();
        n.set_id(id);
        n.setUserid(user);
        n.setType("4");
        n.setTitle(title);
        n.setContent(content);
        n.setTime("2024-01-02  03:04:05");
        n.setIsRead(isRead);
        dao.insertTable(n);
        if (user.equals("demo") && isRead == 0) {
            MyApplication.noticeList.add(n);
        }
    }

    private DetailsMsgActivity open(String code, String text, String count) {
        MsgWarn warn = new MsgWarn();
        warn.setCode(code);
        warn.setText(text);
        warn.setCount(count);
        Intent intent = new Intent(TestSupport.app(), DetailsMsgActivity.class).putExtra("name", warn);
        return Robolectric.buildActivity(DetailsMsgActivity.class, intent).setup().get();
    }

    private static String content(ListView lv, int position) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.tv_pushdesc)).getText().toString();
    }

    @Test
    public void allNoticesUnreadFirstAndLeavingMarksThemRead() {
        DetailsMsgActivity screen = open(null, "全部消息", "666");
        ListView lv = screen.findViewById(R.id.lv_details);
        assertEquals(4, lv.getAdapter().getCount());
        assertEquals("设备已续费", content(lv, 0));
        assertEquals("北京轿车 SOS报警", content(lv, 3));
        assertEquals("全部消息", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());

        screen.findViewById(R.id.tv_return).performClick();
        assertEquals(0, MyApplication.noticeList.size());
        TestSupport.waitFor("all read", () -> dao.getAllPushMsgByTitle("demo", null, 20, 0).get(0).getIsRead() == 1);
        assertEquals(0, dao.getAllPushMsgByTitle("agent", null, 20, 0).get(0).getIsRead());
    }

    @Test
    public void oneTitleIsListedAndClearedAfterConfirmation() {
        DetailsMsgActivity screen = open("报警", "报警", "2");
        ListView lv = screen.findViewById(R.id.lv_details);
        assertEquals(3, lv.getAdapter().getCount());

        screen.findViewById(R.id.tv_clear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(0, dao.getAllPushMsgByTitle("demo", "报警", 20, 0).size());
        assertEquals(1, dao.getAllPushMsgByTitle("demo", "通知", 20, 0).size());

        screen.findViewById(R.id.tv_return).performClick();
        assertEquals(1, MyApplication.noticeList.size()); // 通知 stays unread
    }
}
