/*
 * Parses a JSON array of fence entries, each wrapping a Fence object, into TerFence objects. With
 * isReference false, every entry becomes a fully populated fence. With it true, only entries whose
 * fence Name equals MyApplication.imeiNumber are kept, and they carry just their id, name and the
 * two region strings.
 */
package com.telvovex.posonline.kashangke.parse;

import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.entity.TerFence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FenceListParse {

    /**
     * 围栏列表 解析
     *
     * @param listFence
     * @param isReference
     * @return
     */
    public static List<TerFence> parseFenceList(String listFence, boolean isReference) {

        List<TerFence> list_fence = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(listFence);

            int length = jsonArray.length();

            for (int i = 0; i < length; i++) {
                // optJSONObject returns null for a non-object element or a missing Fence, and the
                // NullPointerException that follows ends the loop through the catch below, keeping
                // the fences already added.
                String name = jsonArray.optJSONObject(i).optJSONObject("Fence").optString("Name");

                // The two branches are exclusive on isReference, so each entry yields at most one
                // fence.
                if (!isReference) {
                    TerFence fence = new TerFence();
                    fence.setAlarmType(jsonArray.optJSONObject(i).optJSONObject("Fence").optString("AlarmType"));
                    fence.setFenceId(jsonArray.optJSONObject(i).optJSONObject("Fence").optInt("FenceId"));
                    fence.setFenceName(name);
                    fence.setFenceType(jsonArray.optJSONObject(i).optJSONObject("Fence").optInt("FenceType"));
                    fence.setBaiduLatLngRadius(jsonArray.optJSONObject(i).optJSONObject("Fence").optString("BRegion"));
                    fence.setGoogleLatLngRadius(jsonArray.optJSONObject(i).optJSONObject("Fence").optString("MRegion"));
                    fence.setCoordType(jsonArray.optJSONObject(i).optJSONObject("Fence").optInt("CoordType"));
                    fence.setCreateTime(jsonArray.optJSONObject(i).optJSONObject("Fence").optString("CreateTime"));
                    fence.setCreateUser(jsonArray.optJSONObject(i).optJSONObject("Fence").optString("CreateUser"));
                    fence.setUpdateTime(jsonArray.optJSONObject(i).optJSONObject("Fence").optString("UpdateTime"));
                    fence.setUpdateUser(jsonArray.optJSONObject(i).optJSONObject("Fence").optString("UpdateUser"));
                    fence.setRemark(jsonArray.optJSONObject(i).optJSONObject("Fence").optString("Remark"));
                    fence.setTerCount(jsonArray.optJSONObject(i).optJSONObject("Fence").optInt("TerCount"));
                    list_fence.add(fence);
                }

                /**
                 * name和当前设备IMEI匹配的时候才添加到集合中
                 * */

                if (isReference && name.equals(MyApplication.imeiNumber)) {
                    // Reached only when the fence Name equals MyApplication.imeiNumber; a null
                    // imeiNumber matches nothing, so the list comes back empty.
                    TerFence fence = new TerFence();
                    String baiduLatLngRadius = jsonArray.optJSONObject(i).optJSONObject("Fence").optString("BRegion");
                    String googleLatLngRadius = jsonArray.optJSONObject(i).optJSONObject("Fence").optString("MRegion");
                    // FenceId is read here from the array element itself, not from its Fence
                    // object as in the full branch, and a missing key gives 0.
                    int fenceId = jsonArray.optJSONObject(i).optInt("FenceId");
                    fence.setBaiduLatLngRadius(baiduLatLngRadius);
                    fence.setFenceId(fenceId);
                    fence.setFenceName(name);//围栏名字
                    fence.setGoogleLatLngRadius(googleLatLngRadius);
                    list_fence.add(fence);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list is never null, and it is empty when the input is not a JSON array.
        return list_fence;
    }
}
