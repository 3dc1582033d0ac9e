package com.telvovex.posonline.kashangke.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.telvovex.posonline.kashangke.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间选择框：从 initDateTime（"yyyy-MM-dd HH:mm"）开始选，确定后写入输入框
 */
public class DateTimePickDialogUtil {
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private Activity activity;
    private String initDateTime;
    // true 时只选日期
    private boolean isOnlyDate;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public DateTimePickDialogUtil(Activity activity, String initDateTime, boolean isOnlyDate) {
        this.activity = activity;
        this.initDateTime = initDateTime;
        this.isOnlyDate = isOnlyDate;
    }

    /**
     * 弹出选择框，确定后按 "yyyy-MM-dd HH:mm"（只选日期时 "yyyy-MM-dd"）写入 inputDate
     */
    public AlertDialog dateTimePicKDialog(final EditText inputDate) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(DATE_TIME_PATTERN).parse(initDateTime));
        } catch (Exception e) {
            // 初始时间无法解析时用当前时间
        }

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(activity);
        datePicker.setCalendarViewShown(false);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        layout.addView(datePicker);
        timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        if (isOnlyDate) {
            timePicker.setVisibility(View.GONE);
        }
        layout.addView(timePicker);

        return new AlertDialog.Builder(activity)
                .setTitle(initDateTime)
                .setView(layout)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inputDate.setText(getSelectedTime());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private String getSelectedTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        Date date = calendar.getTime();
        return new SimpleDateFormat(isOnlyDate ? DATE_PATTERN : DATE_TIME_PATTERN).format(date);
    }
}
