package com.telvovex.posonline.kashangke.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.TestSupport;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.entity.TerFence;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

/** The parsers of the map screens: a device position (and the platform's time forms), a track point, the fence list, a page of devices. */
@RunWith(RobolectricTestRunner.class)
public class MapParseTest {

    // times in the platform's other forms: with T and a fraction, with slashes and one-digit fields
    private static final String POSITION = "{'AlarmContent':'断电报警','AlarmTime':'2024-05-06T07:08:09.123','LastComTime':'2024/5/6 7:08:09','IsAttent':true,"
            + "'Direction':180,'IMEI':'868120100000029','BLatitude':23.1352,'BLongitude':113.3389,'Latitude':23.1291,'Longitude':113.327,"
            + "'MLatitude':23.1266,'MLongitude':113.3324,'PowerRate':45,'GpsRate':0,'GsmRate':18,'DipperRate':0,'Speed':0,"
            + "'StopTime':'2024-05-06 04:00:00','TerId':2,'TerName':'广州货车','TerTypeCode':'GT06','RunStatus':%s,"
            + "'RunStatusName':'静止','LocateType':%s,'LocateTime':'2024-05-06 07:08:09','StopTimeSpan':'3小时8分9秒'}";

    private static long millis(int y, int mon, int d, int h, int min, int s) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, mon - 1, d, h, min, s);
        return c.getTimeInMillis();
    }

    @Test
    public void aPositionKeepsBothCoordinatesAndItsTimesAndMapsStatusAndLocateType() {
        Device d = MapPositionMessageParse.parsePositionDeviceJson(String.format(POSITION, 2, 6), TestSupport.app());
        assertEquals(23.1352, d.getLat(), 0);
        assertEquals(113.3389, d.getLon(), 0);
        assertEquals(23.1291, d.getLatGps(), 0);
        assertEquals(113.3324, d.getgLon(), 0);
        assertEquals(1, d.getTerUseStatuse());
        assertEquals(1, d.getFollow());
        assertEquals(TestSupport.app().getString(R.string.wifi_text), d.getLocateType());
        assertEquals("0.00", d.getRate());
        assertEquals("广州货车", d.getTerName());
        assertEquals("3小时8分9秒", d.getStopTimeSpan());
        assertEquals(0, d.getTerTypeID()); // the message has no type id: not the terminal id
        assertEquals(millis(2024, 5, 6, 7, 8, 9), d.getAlarmDt());
        assertEquals(millis(2024, 5, 6, 7, 8, 9), d.getLastCmdDt());
        // a time the platform left as "null" gives 0
        Device unused = MapPositionMessageParse.parsePositionDeviceJson(String.format(POSITION, 0, 3).replace("2024/5/6 7:08:09", "null"),
                TestSupport.app());
        assertEquals(4, unused.getTerUseStatuse());
        assertEquals(0, unused.getLastCmdDt());

        // an error text instead of the position: a device without a name at 0,0, which the tab does not draw
        Device error = MapPositionMessageParse.parsePositionDeviceJson("com.android.volley.TimeoutError", TestSupport.app());
        assertNull(error.getTerName());
        assertEquals(0, error.getLat(), 0);
    }

    @Test
    public void trackPointsAddUpTheMileageAndLoseTheTimeZoneMarks() {
        MapPlaybackMessageParse.mile = 0;
        String point = "{'TerId':1,'BLatitude':22.546,'BLongitude':113.963,'Speed':42.5,'Direction':80,'LocateType':5,"
                + "'LocateTime':'2024-05-06T07:08:09Z','CreateTime':'2024-05-06 07:08:09','Mileage':%s,'StayTime':%s}";
        MapPlaybackMessageParse.parsePositionDeviceJson(String.format(point, 0, 0), TestSupport.app());
        MapPlaybackMessageParse.parsePositionDeviceJson(String.format(point, 0.46, 0), TestSupport.app());
        Device d = MapPlaybackMessageParse.parsePositionDeviceJson(String.format(point, 0.51, 600), TestSupport.app());
        assertEquals("1.0", d.getMileage());
        assertEquals("2024-05-06 07:08:09", d.getLocateTime());
        assertEquals("42.50", d.getRate());
        assertEquals(600, d.getStayTime());
        assertEquals(TestSupport.app().getString(R.string.gps_beidou_station), d.getLocateType());
        // a point whose speed is left empty still has its stay and mileage
        Device still = MapPlaybackMessageParse.parsePositionDeviceJson(String.format(point, 0.5, 60).replace("42.5", "''"), TestSupport.app());
        assertEquals("1.5", still.getMileage());
        assertEquals(60, still.getStayTime());
    }

    @Test
    public void aDeviceWithoutABatteryReadingDropsNoDeviceAfterIt() throws Exception {
        String item = String.format(POSITION, 2, 1).replace("{", "{'FullStatusDescription':'静止',");
        String page = "{'TotalItems':2,'Items':[" + item.replace("'PowerRate':45", "'PowerRate':null") + "," + item.replace("广州货车", "深圳测试车") + "]}";
        List<Device> list = ListDeviceParse.parseDeviceJson(new JSONObject(page), TestSupport.app());
        assertEquals(1, list.size());
        assertEquals("深圳测试车", list.get(0).getTerName());
    }

    @Test
    public void theOneKeyFenceIsTheOneNamedByTheImeiAndTheListKeepsAll() {
        MyApplication.imeiNumber = "868120100000011";
        String list = "[{'TerId':1,'FenceId':7,'AlarmType':1,'Fence':{'FenceId':7,'AlarmType':1,'Name':'公司','FenceType':1,"
                + "'BRegion':'113.95,22.54;200','MRegion':'113.94,22.54;200','CoordType':1,'TerCount':1}},"
                + "{'TerId':1,'FenceId':9,'AlarmType':2,'Fence':{'FenceId':9,'AlarmType':2,'Name':'868120100000011','FenceType':1,"
                + "'BRegion':'113.963,22.546;300','MRegion':'113.957,22.543;300','CoordType':1,'TerCount':1}}]";
        List<TerFence> oneKey = FenceListParse.parseFenceList(list, true);
        assertEquals(1, oneKey.size());
        assertEquals(9, oneKey.get(0).getFenceId());
        assertEquals(300, oneKey.get(0).getMeter(), 0);
        List<TerFence> all = FenceListParse.parseFenceList(list, false);
        assertEquals(2, all.size());
        assertEquals("公司", all.get(0).getFenceName());
        assertEquals("1", all.get(0).getAlarmType());
        assertEquals("113.95,22.54;200", all.get(0).getBaiduLatLngRadius());
        // the platform's error answer gives no fence
        assertTrue(FenceListParse.parseFenceList("{'IsSuccess':false,'Msg':'设备不存在'}", true).isEmpty());
    }
}
