package com.telvovex.posonline.kashangke.view.mainytmb.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import standin.PlatformServer;

/** Sound records of an X6w/X5w device: opened from the home screen, newest first, 20 a page, read when tapped. */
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

    private static void record(RecordDao dao, int terId, int k) {
        RecordEntity r = new RecordEntity();
        r.setTerId(terId);
        r.setStatus(1);
        r.setFileName(terId + "_" + k + ".amr");
        r.setTitle("录音" + k);
        r.setContent("现场录音");
        r.setUpLoadTime(String.format("2024-05-10 10:%02d:00", k));
        r.setUploadTimeMil(1715306400000L + k * 60000L);
        dao.insertTable(r);
    }

    private static String title(ListView lv, int position) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.tv_record_title)).getText().toString();
    }

    @Test
    public void theRecordsOfTheCurrentDeviceOpenFromHomeNewestFirstPageByPage() {
        server = TestSupport.startPlatform();
        MsgTestSupport.login(server, "demo", "1001", "user");
        RecordDao dao = new RecordDao(TestSupport.app());
        for (int k = 1; k <= 25; k++) {
            record(dao, 1, k);
        }
        record(dao, 3, 30);
        MyApplication.terId = 1;
        MyApplication.terTypeName = "X6w";

        main = Robolectric.buildActivity(MainActivity.class).setup();
        GridView quick = main.get().findViewById(R.id.gv_kuaisu_daohang);
        ((View) quick.getAdapter().getItem(5)).performClick(); // 录音记录
        Intent open = TestSupport.nextStartedActivity();
        RecordListActivity screen = Robolectric.buildActivity(RecordListActivity.class, open).setup().get();
        ListView lv = screen.findViewById(R.id.lv_record);
        assertEquals(20, lv.getAdapter().getCount());
        assertEquals("录音25", title(lv, 0));
        assertEquals("录音6", title(lv, 19));
        assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.v_record_unread).getVisibility());

        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertEquals(1, dao.getAllRecordMsgByAccount("1", 1, 1).get(0).getIsRead());
        assertEquals(View.INVISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.v_record_unread).getVisibility());

        // a drag at the end of the list loads the next page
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
    }
}
