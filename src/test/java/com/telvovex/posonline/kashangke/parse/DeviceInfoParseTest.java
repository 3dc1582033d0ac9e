package com.telvovex.posonline.kashangke.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.telvovex.posonline.kashangke.entity.DeviceDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceInfoParseTest {

    private static final String DETAIL = "{\"TerName\":\"Car 1\",\"IMEI\":\"861234567890123\",\"TerTypeCode\":\"X6w\","
            + "\"Mobile\":\"13800000001\",\"MainMobile\":\"13900000002\",\"InNetTime\":\"2024-01-02T03:04:05.123\","
            + "\"ExpireTime\":\"2026-01-02T03:04:05\",\"IsOpenLogin\":\"1\",\"ETag_24\":\"A1\",\"ETag_1365\":\"B2\","
            + "\"Car\":{\"BrandCode\":\"BYD\",\"Contact\":\"Li\",\"Tel\":\"110\",\"Model\":\"Han\",\"PlateNo\":\"粤B12345\","
            + "\"Color\":\"red\",\"SetupTime\":\"1900/1/1 0:00:00\",\"VIN\":\"V1\",\"Displacement\":\"2.0\","
            + "\"CreateTime\":\"2024-01-02T03:04:05\",\"UpdateTime\":\"null\",\"RegCertNumber\":\"R1\",\"EngineNumber\":\"E1\"}}";

    @Test
    public void timesLoseTheirTimeZoneMarksAndPlaceholdersAreLeftEmpty() {
        // the values themselves as the device info screen shows them: InfoScreensTest
        DeviceDetails d = DeviceInfoParse.parseDeviceInfo(DETAIL);
        assertEquals("2024-01-02 03:04:05", d.getRegDt());
        assertEquals("2024-01-02 03:04:05", d.getCreateTime());
        // the placeholder set-up time and "null" values are left empty
        assertNull(d.getSetupTime());
        assertNull(d.getUpdateTime());
    }

    @Test
    public void bodyWithoutCarDetailGivesAnEmptyModel() {
        DeviceDetails d = DeviceInfoParse.parseDeviceInfo("com.android.volley.TimeoutError");
        assertNull(d.getTerName());
        assertNull(d.getImeiNo());
    }
}
