package com.telvovex.posonline.kashangke.view.mainytmb.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.dao.record.RecordDao;
import com.telvovex.posonline.kashangke.entity.RecordEntity;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.message.MsgTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/** Sound records of an X6w/X5w device, from the platform: opened from the home screen, newest first, 20 a page, read when tapped. */
@RunWith(RobolectricTestRunner.class)
public class RecordListActivityTest {

    private PlatformServer server;
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        if (main != null) {
            shadowOf(Looper.getMainLooper()).idle(); // broadcasts already sent reach the home tab while it listens
            main.pause().stop().destroy();
        }
        TestSupport.drain();
        server.stop();
        MyApplication.terId = 0;
        MyApplication.terTypeName = null;
    }

    private static String title(ListView lv, int position) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.tv_record_title)).getText().toString();
    }

    private RecordListActivity open() {
        GridView quick = main.get().findViewById(R.id.gv_kuaisu_daohang);
        ((View) quick.getAdapter().getItem(5)).performClick(); // 录音记录
        return Robolectric.buildActivity(RecordListActivity.class, TestSupport.nextStartedActivity()).setup().get();
    }

    @Test
    public void theRecordsOfTheCurrentDeviceComeFromThePlatformNewestFirstPageByPage() {
        server = TestSupport.startPlatform();
        MsgTestSupport.login(server, "demo", "1001", "user");
        for (int k = 1; k <= 22; k++) { // older than the data file's three
            server.addRecord(1, "录音" + k, String.format("2024-05-10 10:%02d:00", k));
        }
        MyApplication.terId = 1;
        MyApplication.terTypeName = "X6w";

        main = Robolectric.buildActivity(MainActivity.class).setup();
        RecordListActivity screen = open();
        ListView lv = screen.findViewById(R.id.lv_record);
        TestSupport.waitFor("the first page", () -> lv.getAdapter().getCount() == 20);
        assertEquals("SOS 录音", title(lv, 0));
        assertEquals("声控录音", title(lv, 1));
        assertEquals("车内录音", title(lv, 2));
        assertEquals("录音6", title(lv, 19));
        assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.v_record_unread).getVisibility());

        RecordDao dao = new RecordDao(TestSupport.app());
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertEquals(1, dao.getAllRecordMsgByAccount("1", 1, 1).get(0).getIsRead());
        assertEquals(View.INVISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.v_record_unread).getVisibility());
        // a stored record is found by its device and id; an id not stored gives an empty record
        RecordEntity first = dao.getAllRecordMsgByAccount("1", 1, 1).get(0);
        assertEquals(first.getFileName(), dao.getRecordMsgByGuid("1001", "868120100000011", "1", "" + first.getRecID()).getFileName());
        assertNull(dao.getRecordMsgByGuid("1001", "868120100000011", "1", "999").getFileName());

        // a drag at the end of the list asks for the next page
        lv.setSelection(19);
        TestSupport.waitFor("the end of the list", () -> lv.getLastVisiblePosition() == 19);
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        for (int i = 1; i <= 5; i++) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 50, 200 - i * 30, 0));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 50, 0));
        TestSupport.waitFor("the second page", () -> lv.getAdapter().getCount() == 25);
        assertEquals("录音1", title(lv, 24));

        // opened again: nothing is stored twice and the read mark stays
        ListView again = open().findViewById(R.id.lv_record);
        TestSupport.drain();
        assertEquals(25, dao.getAllRecordMsgByAccount("1", 2, 20).size());
        assertEquals(1, dao.getAllRecordMsgByAccount("1", 1, 1).get(0).getIsRead());
        assertEquals(20, again.getAdapter().getCount());

        // without the platform: what is stored, and the network message
        server.stop();
        ListView offline = open().findViewById(R.id.lv_record);
        TestSupport.waitFor("the network message",
                () -> TestSupport.app().getString(R.string.disconnectnet).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("SOS 录音", title(offline, 0));
    }
}
