package com.telvovex.posonline.kashangke.view.head;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Switch language: the languages of raw/language_switch, the choice kept in SP and returned as result 2345. */
@RunWith(RobolectricTestRunner.class)
public class SwitchLanguageTest {

    private static int selectedIcon(ListView list, int position) {
        ImageView icon = list.getAdapter().getView(position, null, list).findViewById(R.id.iv_language_selected);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theChosenLanguageIsKeptAndReturned() {
        Context app = TestSupport.app();
        MyApplication.userName = "demo";
        SwitchLanguage language = Robolectric.buildActivity(SwitchLanguage.class).setup().get();
        ListView list = language.findViewById(R.id.lv_language_choose);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("English", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_language_text)).getText().toString());
        assertEquals(R.drawable.switch_language_checked, selectedIcon(list, 0)); // 跟随系统

        language.findViewById(R.id.language_choose).performClick(); // 没有选择: 直接关闭
        assertEquals(Activity.RESULT_CANCELED, shadowOf(language).getResultCode());

        language = Robolectric.buildActivity(SwitchLanguage.class).setup().get();
        list = language.findViewById(R.id.lv_language_choose);
        shadowOf(list).performItemClick(2);
        assertEquals(R.drawable.switch_language_checked, selectedIcon(list, 2));
        language.findViewById(R.id.language_choose).performClick();
        assertEquals("en_US", SPUtils.getString(app, "switch_language", ""));
        assertEquals(2345, shadowOf(language).getResultCode());
        assertTrue(shadowOf(language).getResultIntent().getBooleanExtra("isSuccess", false));
        assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertTrue(language.isFinishing());
        assertEquals(R.drawable.switch_language_checked,
                selectedIcon(Robolectric.buildActivity(SwitchLanguage.class).setup().get().findViewById(R.id.lv_language_choose), 2));
    }
}
