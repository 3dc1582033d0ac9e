package com.telvovex.posonline.kashangke.parse;

import android.content.Context;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.util.TimeUtil;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class MapPositionMessageParse {
    public static Device parsePositionDeviceJson(String msgContent, Context context) {
        Device device = new Device();
        try {
            JSONObject jsonmsg = new JSONObject(msgContent);

            if (jsonmsg.getString("AlarmContent") != null && jsonmsg.getString("AlarmContent").length() > 0) {
                device.setAlarmContent(jsonmsg.getString("AlarmContent"));
            }

            if (jsonmsg.getString("AlarmTime") != null && jsonmsg.getString("AlarmTime").length() > 0) {
                device.setAlarmDt(TimeUtil.convertTimeToLong(jsonmsg.getString("AlarmTime")));
            }

            if (jsonmsg.getString("LastComTime") != null && jsonmsg.getString("LastComTime").length() > 0) {
                device.setLastCmdDt(TimeUtil.convertTimeToLong(jsonmsg.getString("LastComTime")));
            }

            if (jsonmsg.optString("IsAttent") != null && jsonmsg.optString("IsAttent").length() > 0) {
                int follow = -1;
                if ("false".endsWith(jsonmsg.optString("IsAttent"))) {
                    follow = 0;
                } else if ("true".endsWith(jsonmsg.optString("IsAttent"))) {
                    follow = 1;
                }
                if (follow != -1) {
                    device.setFollow(follow);
                }
            }

            if (jsonmsg.optString("Direction") != null) {
                device.setDirect(jsonmsg.optInt("Direction"));
            }
            device.setImeiNo(jsonmsg.getString("IMEI"));


            if (jsonmsg.getString("BLatitude") != null && jsonmsg.getString("BLatitude").length() > 0) {
                device.setLat(Double.parseDouble(jsonmsg.getString("BLatitude")));
            }
            if (jsonmsg.getString("LocateType") != null && jsonmsg.getString("LocateType").length() > 0) {
                String locate = "";
                if ("1".endsWith(jsonmsg.getString("LocateType"))) {
                    locate = "GPS";
                } else if ("2".endsWith(jsonmsg.getString("LocateType"))) {
                    locate = context.getResources().getString(R.string.base_station);
                } else if ("0".endsWith(jsonmsg.getString("LocateType"))) {
                    locate = context.getResources().getString(R.string.weizhi);
                } else if ("4".endsWith(jsonmsg.getString("LocateType"))) {
                    locate = context.getResources().getString(R.string.beidou_station);
                } else if ("5".endsWith(jsonmsg.getString("LocateType"))) {
                    locate = context.getResources().getString(R.string.gps_beidou_station);
                } else if ("8".endsWith(jsonmsg.getString("LocateType"))) {
                    locate = context.getResources().getString(R.string.nashi);
                } else if ("3".endsWith(jsonmsg.getString("LocateType"))) {
                    locate = context.getResources().getString(R.string.type_24G_text);
                } else if ("6".endsWith(jsonmsg.getString("LocateType"))) {
                    locate = context.getResources().getString(R.string.wifi_text);
                }
                device.setLocateType(locate);
            }


            if (jsonmsg.getString("BLongitude") != null && jsonmsg.getString("BLongitude").length() > 0) {
                device.setLon(Double.parseDouble(jsonmsg.getString("BLongitude")));
            }


            if (jsonmsg.getString("Longitude") != null && jsonmsg.getString("Longitude").length() > 0) {
                device.setLonGps(Double.parseDouble(jsonmsg.getString("Longitude")));
            }

            if (jsonmsg.getString("Latitude") != null && jsonmsg.getString("Latitude").length() > 0) {
                device.setLatGps(Double.parseDouble(jsonmsg.getString("Latitude")));
            }

            if (jsonmsg.getString("PowerRate") != null && jsonmsg.getString("PowerRate").length() > 0) {
                device.setPowerRate(Integer.parseInt(jsonmsg.getString("PowerRate")));
            }

            if (jsonmsg.getString("MLongitude") != null && jsonmsg.getString("MLongitude").length() > 0) {
                device.setgLon(Double.parseDouble(jsonmsg.getString("MLongitude")));
            }

            if (jsonmsg.getString("MLatitude") != null && jsonmsg.getString("MLatitude").length() > 0) {
                device.setgLat(Double.parseDouble(jsonmsg.getString("MLatitude")));
            }

            device.setGpsRate(jsonmsg.getString("GpsRate"));

            device.setGsmRate(jsonmsg.getString("GsmRate"));

            device.setDipperRate(jsonmsg.getString("DipperRate"));
            if (jsonmsg.getString("Speed") != null && jsonmsg.getString("Speed").length() > 0) {
                Float rate = Float.parseFloat(jsonmsg.getString("Speed"));
                DecimalFormat dc = new DecimalFormat("0.00");

                device.setRate(dc.format(rate));
            }

            device.setStopDt(jsonmsg.getString("StopTime"));

            if (jsonmsg.getString("TerId") != null && jsonmsg.getString("TerId").length() > 0) {
                device.setTerId(Integer.parseInt(jsonmsg.getString("TerId")));
            }

            device.setTerName(jsonmsg.getString("TerName"));


            if (jsonmsg.optString("TerTypeId") != null && jsonmsg.optString("TerTypeId").length() > 0) {
                device.setTerTypeID(jsonmsg.optInt("TerTypeId"));
            }

            device.setTerTypeName(jsonmsg.getString("TerTypeCode"));

            if (jsonmsg.getString("RunStatus") != null && jsonmsg.getString("RunStatus").length() > 0) {
                int useStatus = -1;
                if ("1".equals(jsonmsg.getString("RunStatus"))) {
                    useStatus = 0;
                } else if ("2".equals(jsonmsg.getString("RunStatus"))) {
                    useStatus = 1;
                } else if ("3".equals(jsonmsg.getString("RunStatus"))) {
                    useStatus = 3;
                } else if ("0".equals(jsonmsg.getString("RunStatus"))) {
                    useStatus = 4;
                }
                device.setTerUseStatuse(useStatus);
            }

            if (jsonmsg.getString("RunStatusName") != null && jsonmsg.getString("RunStatusName").length() > 0) {
                device.setRunStatusName(jsonmsg.getString("RunStatusName"));
            }


            if (jsonmsg.getString("LocateTime") != null && jsonmsg.getString("LocateTime").length() > 0) {
                device.setLocateTime(jsonmsg.getString("LocateTime"));
            }
            if (jsonmsg.getString("StopTimeSpan") != null && !jsonmsg.getString("StopTimeSpan").equals("null"))
            {
                device.setStopTimeSpan(jsonmsg.getString("StopTimeSpan"));
            }


        } catch (Exception e) {
            e.printStackTrace();
         
        }
        return device;
    }
}
