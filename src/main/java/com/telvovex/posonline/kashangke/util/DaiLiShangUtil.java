package com.telvovex.posonline.kashangke.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.entity.DaiLiShangEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 代理商（下级账号）树：向平台取代理商列表，按 ParentID 组成树
 */
public class DaiLiShangUtil {
    private HttpUtil mHttpUtil = new HttpUtil(MyApplication.context);

    /**
     * @return 顶层代理商（每个节点的 getLists() 为其下级，不为 null）；请求失败或结果不是列表时返回 null
     */
    public List<DaiLiShangEntity> getDaiLiList(String account, String password) {
        String result = mHttpUtil.executeVolley("get", "agent/GetAgentTree?account=" + account
                + "&password=" + Md5Utils.encode(password) + "&key=YOUR_API_KEY", null);
        List<DaiLiShangEntity> all;
        try {
            all = new Gson().fromJson(result, new TypeToken<List<DaiLiShangEntity>>() {
            }.getType());
        } catch (Exception e) {
            LogUtil.e("DaiLiShangUtil", result);
            return null;
        }
        if (all == null) {
            return null;
        }
        Map<Integer, DaiLiShangEntity> byId = new HashMap<Integer, DaiLiShangEntity>();
        for (DaiLiShangEntity agent : all) {
            agent.setLists(new ArrayList<DaiLiShangEntity>());
            byId.put(agent.getAgentID(), agent);
        }
        List<DaiLiShangEntity> roots = new ArrayList<DaiLiShangEntity>();
        for (DaiLiShangEntity agent : all) {
            DaiLiShangEntity parent = byId.get(agent.getParentID());
            if (parent != null && parent != agent) {
                parent.getLists().add(agent);
            } else {
                roots.add(agent);
            }
        }
        return roots;
    }

    public void cancelAllRequest() {
        mHttpUtil.cancleHttpRequest();
    }
}
