package com.telvovex.posonline.kashangke.dao.devicelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.dao.pushmsg.PushMsgDao;
import com.telvovex.posonline.kashangke.entity.NoticeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The notice methods of DeviceListDao work on the notice table (push.db), beside the device list cache. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListDaoTest {

    @Test
    public void aNoticeIsStoredFoundMarkedReadAndDeletedInTheNoticeTable() {
        DeviceListDao dao = new DeviceListDao(TestSupport.app());
        NoticeType n = new NoticeType();
        n.set_id("7");
        n.setUserid("demo");
        n.setType("4");
        n.setTitle("报警");
        n.setContent("深圳测试车 断电报警");
        n.setTime("2024-01-02  03:04:05");
        assertTrue(dao.insertTable(n) != -1);
        assertTrue(dao.isPushMsgIdExist("7"));
        assertEquals("demo", dao.getPushMsgById("7").getUserid());
        assertEquals("深圳测试车 断电报警", dao.getAllPushMsg().get(0).getContent());
        dao.updataIsread("7");
        assertEquals(1, dao.getAllPushMsgByUserId("demo").get(0).getIsRead());
        // the notice screen's DAO sees the same notice
        assertEquals(1, new PushMsgDao(TestSupport.app()).getPushMsgNum());
        dao.deleteByUserIdAndType("demo", "报警");
        assertFalse(dao.isPushMsgIdExist("7"));
    }
}
