package com.telvovex.posonline.kashangke.parse;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.telvovex.posonline.kashangke.entity.AttendanceRecordEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The platform's attendance clock times, as the parser shows them (the position times: MapParseTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParseTimeTest {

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
