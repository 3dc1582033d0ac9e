package com.telvovex.posonline.kashangke.parse;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.telvovex.posonline.kashangke.entity.AttendanceRecordEntity;
import com.telvovex.posonline.kashangke.entity.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;

/** The platform's time strings, as the parsers turn them into times (TimeUtil). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParseTimeTest {

    private static long millis(int y, int mon, int d, int h, int min, int s) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, mon - 1, d, h, min, s);
        return c.getTimeInMillis();
    }

    @Test
    public void positionTimesInTheServersFormsBecomeMillis() {
        String json = "{\"AlarmContent\":\"断电报警\",\"AlarmTime\":\"2017-05-10T14:39:00.123\","
                + "\"LastComTime\":\"2017/5/10 8:05:09\",\"IMEI\":\"862609000071543\"}";
        Device device = MapPositionMessageParse.parsePositionDeviceJson(json, RuntimeEnvironment.getApplication());
        assertEquals(millis(2017, 5, 10, 14, 39, 0), device.getAlarmDt());
        assertEquals(millis(2017, 5, 10, 8, 5, 9), device.getLastCmdDt());

        device = MapPositionMessageParse.parsePositionDeviceJson(
                "{\"AlarmContent\":\"x\",\"AlarmTime\":\"2024-01-02 03:04:05\",\"LastComTime\":\"null\"}",
                RuntimeEnvironment.getApplication());
        assertEquals(millis(2024, 1, 2, 3, 4, 5), device.getAlarmDt());
        // a time the platform left empty gives 0
        assertEquals(0, device.getLastCmdDt());
    }

    @Test
    public void attendanceClockTimesAreShownAsHourAndMinute() {
        ArrayList<AttendanceRecordEntity> list = AttendanceRecordParse.parseAttendanceRecord(
                "[{\"AttendDate\":\"2019-03-01T00:00:00\",\"ReadTime1\":\"2019-03-01T08:05:00\","
                        + "\"ReadTime2\":\"2019/3/1 9:30:00\",\"ReadTime3\":null,\"ClassTime1\":\"08:00\"}]");
        AttendanceRecordEntity e = list.get(0);
        assertEquals("2019-03-01", e.getAttendDate());
        assertEquals("08:05", e.getRealTime1());
        assertEquals("09:30", e.getRealTime2());
        // no clocking in: nothing shown
        assertEquals("", e.getRealTime3());
        assertEquals("", e.getRealTime4());
    }
}
