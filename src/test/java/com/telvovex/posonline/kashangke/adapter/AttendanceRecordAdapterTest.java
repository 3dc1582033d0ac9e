package com.telvovex.posonline.kashangke.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.parse.AttendanceRecordParse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The attendance list: a day's rows show only the shifts that day has. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceRecordAdapterTest {

    @Test
    public void aRecycledRowHidesTheShiftsTheNextDayHasNot() {
        AttendanceRecordAdapter adapter = new AttendanceRecordAdapter(TestSupport.app(), AttendanceRecordParse.parseAttendanceRecord(
                "[{\"AttendDate\":\"2024-05-10T00:00:00\",\"ClassTime1\":\"08:00\",\"ClassTime2\":\"12:00\",\"ClassTime7\":\"18:00\",\"ClassTime8\":\"21:00\"},"
                        + "{\"AttendDate\":\"2024-05-11T00:00:00\",\"ClassTime1\":\"08:00\",\"ClassTime2\":null,\"ClassTime7\":null,\"ClassTime8\":null}]"));
        View row = adapter.getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_class_night_out).getVisibility());
        row = adapter.getView(1, row, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_class_morning_in).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rl_class_morning_out).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rl_class_night_in).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rl_class_night_out).getVisibility());
    }
}
