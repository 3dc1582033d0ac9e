package com.telvovex.posonline.kashangke.view.mainytmb.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.util.HttpUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PlatformServer;

/** Car info: a date field is filled from the date-time dialog (DateTimePickDialogUtil) and saved. */
@RunWith(RobolectricTestRunner.class)
public class CarInfoDatePickTest {

    private PlatformServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickedDateTimeIsWrittenIntoTheFieldAndSaved() {
        server = TestSupport.startPlatform();
        // what LoginActivity makes of API_URL, and the logged-in user's device
        HttpUtil.baseUrl = server.url() + "api/";
        MyApplication.userName = "demo";
        MyApplication.passWord = "123456";
        MyApplication.terId = 1;
        final CarInfoActivity activity = Robolectric.buildActivity(CarInfoActivity.class).create().start().resume().get();
        final EditText plateNo = activity.findViewById(R.id.car_info_PlateNo);
        TestSupport.waitFor("the car detail", () -> plateNo.getText().length() > 0);

        activity.findViewById(R.id.tv_edit).performClick();
        EditText setupTime = activity.findViewById(R.id.car_info_SetupTime);
        setupTime.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup pickers = (ViewGroup) shadowOf(dialog).getView();
        ((DatePicker) pickers.getChildAt(0)).updateDate(2020, 5, 6);
        ((TimePicker) pickers.getChildAt(1)).setHour(7);
        ((TimePicker) pickers.getChildAt(1)).setMinute(8);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2020-06-06 07:08", setupTime.getText().toString());

        activity.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor("the saved car", () -> server.device(1).getAsJsonObject("Car").has("UpdateTime")
                && "2020-06-06 07:08".equals(server.device(1).getAsJsonObject("Car").get("SetupTime").getAsString()));
    }
}
