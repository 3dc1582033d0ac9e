/*
 * Parses a text listing of main-screen icons into HomeIcon objects, one for each non-comment line,
 * with each line holding six '='-separated fields.
 */
package com.telvovex.posonline.kashangke.biz;

import android.graphics.Color;

import com.telvovex.posonline.kashangke.entity.HomeIcon;

import java.util.ArrayList;
import java.util.List;

public class MainTopBiz {

    /**
     * 解析 main_top 的txt文件 转换为HomeIcon对象
     */
    public List<HomeIcon> parseFileString(String content) {
        List<HomeIcon> homeIconList = new ArrayList<>();
        // Splitting on "\n" leaves any "\r" from Windows line endings, and the trim below removes
        // it.
        String[] home_icons = content.split("\n");
        for (int index = 0; index < home_icons.length; index++) {
            String temp = home_icons[index];
            temp = temp.trim();
            // A line containing '#' anywhere is skipped, not only at its start; the color field is
            // therefore written without '#', which is added below.
            if (temp.contains("#") || temp.equals("")) {
                continue;
            }

            //字符串处理，返回一个HomeIcon对象
            String[] items = temp.split("=");
            // A line with fewer than six fields throws ArrayIndexOutOfBoundsException and aborts
            // the whole parse; "e601 = {0,2} = FF8800 = 3 = Pay = pay" gives font "e601", offset
            // "0,2", color #FF8800, type 3, text "Pay" and identifier "pay".
            String iconFontStr = items[0].trim();
            String offsetStr = items[1].replace("{", "").replace("}", "").trim();
            String backColorStr = "#" + items[2].trim();
            String typeIDStr = items[3].trim();
            String bodyTextStr = items[4].trim();
            String identifierStr = items[5].trim();

            HomeIcon homeIcon = new HomeIcon();
            homeIcon.setIconFont(iconFontStr);
            homeIcon.setOffset(offsetStr);
            // A bad hex value makes parseColor throw IllegalArgumentException, and a non-numeric
            // type makes Integer.valueOf throw NumberFormatException.
            homeIcon.setBackColor(Color.parseColor(backColorStr));
            homeIcon.setTypeID(Integer.valueOf(typeIDStr));
            homeIcon.setBodyText(bodyTextStr);
            homeIcon.setIdentifier(identifierStr);
            homeIconList.add(homeIcon);
        }
        // Empty content gives an empty list, because its single empty line is skipped.
        return homeIconList;
    }
}
