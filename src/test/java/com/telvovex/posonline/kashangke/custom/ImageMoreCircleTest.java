package com.telvovex.posonline.kashangke.custom;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.entity.HomeIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The round icon of the home grids. */
@RunWith(RobolectricTestRunner.class)
public class ImageMoreCircleTest {

    @Test
    public void anIconMadeWithAStyleMeasuresAsTheOthers() {
        HomeIcon icon = new HomeIcon();
        icon.setBodyText("设备列表");
        ImageMoreCircle styled = new ImageMoreCircle(TestSupport.app(), null, 0);
        styled.setData(icon);
        styled.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(200, styled.getMeasuredWidth());
        assertEquals(240, styled.getMeasuredHeight());
    }
}
