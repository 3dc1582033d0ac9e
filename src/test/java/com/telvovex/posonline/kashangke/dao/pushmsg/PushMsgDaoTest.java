package com.telvovex.posonline.kashangke.dao.pushmsg;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.telvovex.posonline.kashangke.entity.NoticeType;
import com.telvovex.posonline.kashangke.receiver.MyBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** A pushed notice: kept in the push table and handed to the page in the "PULLSERVICE" broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushMsgDaoTest {

    private static NoticeType notice(String id, String title, int isRead) {
        NoticeType n = new NoticeType();
        n.set_id(id);
        n.setUserid("demo");
        n.setType("4");
        n.setTitle(title);
        n.setCotent("断电报警 " + id);
        n.setTime("2024-01-02  03:04:05");
        n.setIsRead(isRead);
        return n;
    }

    @Test
    public void storedNoticesComeBackPerUserUnreadFirst() {
        PushMsgDao dao = new PushMsgDao(RuntimeEnvironment.getApplication());
        dao.insertTable(notice("7", "报警", 0));
        dao.insertTable(notice("8", "通知", 0));
        dao.updataIsread("8");

        ArrayList<NoticeType> list = dao.getAllPushMsgByTitle("demo", null, 10, 0);
        assertEquals(2, list.size());
        NoticeType first = list.get(0);
        assertEquals("7", first.get_id());
        assertEquals("demo", first.getUserid());
        assertEquals("报警", first.getTitle());
        assertEquals("断电报警 7", first.getCotent());
        assertEquals("4", first.getType());
        assertEquals("2024-01-02  03:04:05", first.getTime());
        assertEquals(0, first.getIsRead());
        assertEquals(1, list.get(1).getIsRead());
        assertEquals(1, dao.getAllPushMsgByTitle("demo", "通知", 10, 0).size());
    }

    @Test
    public void noticeArrivesWholeThroughTheBroadcast() {
        // packed as PushService does, then marshalled as between processes
        Intent sent = new Intent("com.telvovex.posonline.kashangke.view.MyBroadcastReceiver");
        Bundle bd = new Bundle();
        bd.putParcelable("PULLSERVICE", notice("9", "报警", 0));
        sent.putExtras(bd);
        Parcel p = Parcel.obtain();
        sent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        received.setExtrasClassLoader(NoticeType.class.getClassLoader());

        final NoticeType[] got = new NoticeType[1];
        MyBroadcastReceiver receiver = new MyBroadcastReceiver();
        receiver.setOnRefreshMsgCount(new MyBroadcastReceiver.OnRefreshMsgCount() {
            @Override
            public void refreshMsgCount(NoticeType nt) {
                got[0] = nt;
            }
        });
        receiver.onReceive(RuntimeEnvironment.getApplication(), received);

        assertEquals("9", got[0].get_id());
        assertEquals("demo", got[0].getUserid());
        assertEquals("报警", got[0].getTitle());
        assertEquals("断电报警 9", got[0].getCotent());
        assertEquals("4", got[0].getType());
        assertEquals("2024-01-02  03:04:05", got[0].getTime());
        assertEquals(0, got[0].getIsRead());
    }
}
