package com.telvovex.posonline.kashangke.dao.poll.getpush;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.entity.PushMsgPollEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The alarm table behind the message tab: pruning per user, no double fetch, fetched ones unread, a locked database (listing, reading and clearing: MainPollGetMsgCenterFragmentTest). */
@RunWith(RobolectricTestRunner.class)
public class PushMsgPollDaoTest {

    private PushMsgPollDao dao;

    @Before
    public void setUp() {
        MyApplication.userId = "1002";
        dao = new PushMsgPollDao(TestSupport.app());
    }

    /** Alarms as the tab's server fetch builds them (for MyApplication.userId), minute k of one hour. */
    private static ArrayList<PushMsgPollEntity> fetched(int from, int to) {
        ArrayList<PushMsgPollEntity> list = new ArrayList<>();
        for (int k = from; k <= to; k++) {
            PushMsgPollEntity e = new PushMsgPollEntity();
            e.AlarmId = k;
            e.TerId = 2;
            e.IMEI = "868120100000029";
            e.TerName = "广州货车";
            e.AlarmCode = "DD";
            e.AlarmContent = "断电报警";
            e.CreateTime = String.format("2024-05-10 10:%02d:00", k);
            e.AlarmTime = e.CreateTime;
            list.add(e);
        }
        return list;
    }

    private static List<Long> ids(List<PushMsgPollEntity> list) {
        List<Long> ids = new ArrayList<>();
        for (PushMsgPollEntity e : list) {
            ids.add(e.AlarmId);
        }
        return ids;
    }

    @Test
    public void pruningKeepsTheUsersNewestAlarmsOnly() {
        dao.insertTable(fetched(1, 7));
        dao.insertTable(fetched(50, 50).get(0), "1001"); // another user's, as Getui stores it
        // the tab keeps the newest half when there are too many
        dao.deletePushMsgNumForUserId("1002", 4, 7);
        assertEquals(List.of(7L, 6L, 5L, 4L), ids(dao.getAllPushMsgByUserId("1002", 10, 1)));
        assertEquals(1, dao.getPushMsgNumForUserId("1001"));
    }

    @Test
    public void aFetchOverlappingTheStoredAlarmsAddsOnlyTheNewOnes() {
        dao.insertTable(fetched(1, 5));
        dao.insertTable(fetched(4, 9));
        assertEquals(9, dao.getPushMsgNumForUserId("1002"));
        // fetched alarms are new, so unread, as pushed ones are
        assertEquals(9, dao.getPushMsgNoReadNumForUserId("1002"));
    }

    @Test
    public void aFetchThatFindsTheDatabaseLockedIsStoredWhenItFrees() throws Exception {
        assertEquals(0, dao.getPushMsgNumForUserId("1002")); // the tab has its database open
        // another writer (a pushed alarm being stored) holds the database longer than SQLite waits
        CountDownLatch held = new CountDownLatch(1);
        Thread other = new Thread(() -> {
            SQLiteDatabase db = new PushMsgPollDB(TestSupport.app()).getWritableDatabase();
            db.beginTransaction();
            held.countDown();
            try {
                Thread.sleep(3500);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            db.endTransaction();
        });
        other.start();
        held.await();
        dao.insertTable(fetched(1, 41)); // over 40: stored without looking for the ones it has
        other.join();
        assertEquals(41, dao.getPushMsgNumForUserId("1002"));
    }
}
