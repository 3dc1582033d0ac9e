package com.telvovex.posonline.kashangke.parse;

import android.content.Context;
import android.text.TextUtils;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.util.TimeUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class MapPlaybackMessageParse {
    public static double mile;
    static DecimalFormat df=new DecimalFormat("0.0");
    public static Device parsePositionDeviceJson(String msgContent, Context context) {
        Device device = new Device();
        try {
            JSONObject jsonmsg = new JSONObject(msgContent);


            if (jsonmsg.optString("CreateTime") != null && jsonmsg.optString("CreateTime").length() > 0) {
                device.setCreateDt(TimeUtil.convertTimeToLong(jsonmsg.optString("CreateTime")));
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
            device.setImeiNo(jsonmsg.optString("IMEI"));


            if (jsonmsg.optString("BLatitude") != null && jsonmsg.optString("BLatitude").length() > 0) {
                device.setLat(Double.parseDouble(jsonmsg.optString("BLatitude")));
            }
            if (jsonmsg.optString("LocateType") != null && jsonmsg.optString("LocateType").length() > 0) {
                String locate = "";
                if ("1".endsWith(jsonmsg.optString("LocateType"))) {
                    locate = "GPS";
                } else if ("2".endsWith(jsonmsg.optString("LocateType"))) {
                    locate = context.getResources().getString(R.string.base_station);
                } else if ("0".endsWith(jsonmsg.optString("LocateType"))) {
                    locate = context.getResources().getString(R.string.weizhi);
                } else if ("4".endsWith(jsonmsg.optString("LocateType"))) {
                    locate = context.getResources().getString(R.string.beidou_station);
                } else if ("5".endsWith(jsonmsg.optString("LocateType"))) {
                    locate = context.getResources().getString(R.string.gps_beidou_station);
                } else if ("8".endsWith(jsonmsg.optString("LocateType"))) {
                    locate = context.getResources().getString(R.string.nashi);
                } else if ("3".endsWith(jsonmsg.optString("LocateType"))) {
                    locate = context.getResources().getString(R.string.type_24G_text);
                } else if ("6".endsWith(jsonmsg.optString("LocateType"))) {
                    locate = context.getResources().getString(R.string.wifi_text);
                }
                device.setLocateType(locate);
            }


            if (jsonmsg.optString("BLongitude") != null && jsonmsg.optString("BLongitude").length() > 0) {
                device.setLon(Double.parseDouble(jsonmsg.optString("BLongitude")));
            }


            if (jsonmsg.optString("Longitude") != null && jsonmsg.optString("Longitude").length() > 0) {
                device.setLonGps(Double.parseDouble(jsonmsg.optString("Longitude")));
            }

            if (jsonmsg.optString("Latitude") != null && jsonmsg.optString("Latitude").length() > 0) {
                device.setLatGps(Double.parseDouble(jsonmsg.optString("Latitude")));
            }

            if (jsonmsg.optString("PowerRate") != null && jsonmsg.optString("PowerRate").length() > 0) {
                device.setPowerRate(Integer.parseInt(jsonmsg.optString("PowerRate")));
            }

            if (jsonmsg.optString("MLongitude") != null && jsonmsg.optString("MLongitude").length() > 0) {
                device.setgLon(Double.parseDouble(jsonmsg.optString("MLongitude")));
            }

            if (jsonmsg.optString("MLatitude") != null && jsonmsg.optString("MLatitude").length() > 0) {
                device.setgLat(Double.parseDouble(jsonmsg.optString("MLatitude")));
            }

            device.setGpsRate(jsonmsg.optString("GpsRate"));

            device.setGsmRate(jsonmsg.optString("GsmRate"));


            device.setDipperRate(jsonmsg.optString("DipperRate"));
            if (jsonmsg.optString("Speed") != null && jsonmsg.optString("Speed").length() > 0) {
                String rate = jsonmsg.getString("Speed");
                DecimalFormat dc = new DecimalFormat("0.00");
                Float fl = Float.parseFloat(rate);
                String  nowRate = dc.format(fl);

                device.setRate(nowRate);
            }

            if (jsonmsg.optString("TerId") != null && jsonmsg.optString("TerId").length() > 0) {
                device.setTerId(Integer.parseInt(jsonmsg.optString("TerId")));
            }

            device.setTerName(jsonmsg.optString("TerName"));


            if (jsonmsg.optString("TerTypeId") != null && jsonmsg.optString("TerTypeId").length() > 0) {
                device.setTerTypeID(jsonmsg.optInt("TerTypeId"));
            }

            device.setTerTypeName(jsonmsg.optString("TerTypeCode"));

            if (jsonmsg.optString("RunStatus") != null && jsonmsg.optString("RunStatus").length() > 0) {
                int useStatus = -1;
                if ("1".equals(jsonmsg.optString("RunStatus"))) {
                    useStatus = 0;
                } else if ("2".equals(jsonmsg.optString("RunStatus"))) {
                    useStatus = 1;
                } else if ("3".equals(jsonmsg.optString("RunStatus"))) {
                    useStatus = 3;
                } else if ("0".equals(jsonmsg.optString("RunStatus"))) {
                    useStatus = 4;
                }
                device.setTerUseStatuse(useStatus);
            }

            if (jsonmsg.optString("RunStatusName") != null && jsonmsg.optString("RunStatusName").length() > 0) {
                device.setRunStatusName(jsonmsg.optString("RunStatusName"));
            }


            if (jsonmsg.optString("LocateTime") != null && jsonmsg.optString("LocateTime").length() > 0) {
                device.setLocateTime(jsonmsg.optString("LocateTime").replace("T", " ").replace("Z", ""));
            }
            if (jsonmsg.optString("StopTimeSpan") != null && jsonmsg.optString("StopTimeSpan").length() > 0) {
                device.setStopTimeSpan(jsonmsg.optString("StopTimeSpan"));
            }
           device.setStayTime(jsonmsg.optInt("StayTime"));

            String mileage=jsonmsg.getString("Mileage");
                  if(!TextUtils.isEmpty(mileage)){
                      double add = Double.parseDouble(mileage);
                      mile=MapPlaybackMessageParse.add(mile,add);
                  }


                  device.setMileage(df.format(mile));


        } catch (Exception e) {
            e.printStackTrace();

        }
        return device;
    }
    public static Double add( Double d1,Double d2){
        BigDecimal bd1=new BigDecimal(d1.toString());
        BigDecimal bd2=new BigDecimal(d2.toString());
        return new Double(bd1.add(bd2).doubleValue());
    }


}
