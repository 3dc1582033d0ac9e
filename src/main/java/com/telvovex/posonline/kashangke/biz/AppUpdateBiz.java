/*
 * Checks a server for a newer build of this app and offers it to the user. getLastAppVersion sends
 * a GET to the address stored under the SPUtils key "UPDATE_URL", or a built-in one when unset,
 * and turns the first "Vers" entry with "IsLink" false into an AppUpdateEntity. handleResult
 * compares that version segment by segment with the installed versionName through compareVersion.
 * It then either shows an update dialog or saves the check time under "checkUpdateTime". When
 * "ForceUpdate" is "true", the dialog cannot be cancelled and both of its buttons end in exitApp.
 */
package com.telvovex.posonline.kashangke.biz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.entity.AppUpdateEntity;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.LogUtil;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUpdateBiz {

    /**
     * Returns null when the request or JSON parsing throws, when "Vers" is empty, or when no entry
     * has IsLink false; exceptions are only printed, never rethrown.
     */
    public static  AppUpdateEntity getLastAppVersion(Context context, HttpUtil httpUtil){
        AppUpdateEntity updateEntity=null;
        try {


            String json = httpUtil.executeVolley("get",
                    SPUtils.getString(context, "UPDATE_URL", "http://webapi.tracker.example:81/api/app/getlist")+"?code="+context.getPackageName()+
                            "&key=YOUR_API_KEY", null);

            JSONObject jsonObject=new JSONObject(json);

            JSONArray array=jsonObject.getJSONArray("Vers");

            if(array.length()!=0){



                for(int i=0;i<array.length();i++){
                    JSONObject object=array.getJSONObject(i);
                    // optBoolean yields false when IsLink is absent, so such entries count as
                    // download entries; the break keeps only the first match.
                    if(!object.optBoolean("IsLink")){
                        updateEntity=new AppUpdateEntity();
                        updateEntity.setVersion(object.getString("VerNo"));
                        updateEntity.setDownloadUrl(object.getString("LinkAddr"));
                        updateEntity.setUpdateDesc(object.optString("UpdateDesc"));
                        // Kept as text: optString turns a JSON true into "true", the exact value
                        // handleResult compares against.
                        updateEntity.setIsMustUpdate(object.optString("ForceUpdate"));
                        break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return updateEntity;
    }


    /**
     * Returns false for a null entity or when the installed version is not older. Returns true
     * when the dialog was shown, or when the server version's digits come to 0. A
     * NameNotFoundException from getPackageInfo passes to the caller.
     */
    public static boolean handleResult(final Context context,final AppUpdateEntity updateDetails) throws PackageManager.NameNotFoundException{
        if(updateDetails==null){
            return false;
        }



        // 提取出数字 ：Web后台版本号
        String numberReg_Web = "[^0-9]";
        Pattern p = Pattern.compile(numberReg_Web);
        Matcher m = p.matcher(updateDetails.getVersion());
        // All non-digits are dropped, so "V1.2.10" gives 1210; a version with no digits gives ""
        // and Integer.valueOf throws NumberFormatException out of this method.
        final int latestVersion = Integer.valueOf(m.replaceAll(""));
        final String mUpdateUrl = updateDetails.getDownloadUrl();
        // A server version whose digits are all zero, such as "0.0", skips saving and the dialog
        // and still returns true.
        if (latestVersion != 0) {
            // 保存Web后台版本号
            SPUtils.putInt(context, "web_update_version", latestVersion);


            // 跟当前版本号对比
            String version = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            // 提取出数字 ：本地apk版本号
            String numberReg = "[^0-9]";
            Pattern p_this = Pattern.compile(numberReg);
            Matcher m_this = p_this.matcher(version);
            // The joined digits only feed the log; the decision uses compareVersion because
            // joining misorders versions, e.g. 1.0.10 becomes 1010 while 1.1 becomes 11.
            int currentVersion = Integer.valueOf(m_this.replaceAll(""));// 本地APK版本号

            LogUtil.e("版本检测", "当前版本:" + currentVersion + "," + "最新版本:"
                    + latestVersion);

            // compareVersion("1.0.10", "1.1") matches on 1, then finds 0 < 1 and returns -1, so
            // the dialog is shown.
            if (compareVersion(version, updateDetails.getVersion()) < 0) {// 按段比较，各段位数可以不同
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);
                // 设置对话框标题
                builder.setTitle(context.getResources().getString(R.string.has_update));

                // 有更新说明时才显示
                if (updateDetails.getUpdateDesc() != null
                        && !updateDetails.getUpdateDesc().equals("null")
                        && !updateDetails.getUpdateDesc().equals("")) {
                    // optString gives "" for a missing key and "null" for a JSON null, so both
                    // leave the dialog without a message.
                    builder.setMessage(updateDetails.getUpdateDesc());
                }
                // With a null listener the cancel button only closes the dialog; a forced update
                // replaces it below so cancelling exits instead.
                DialogInterface.OnClickListener negativeListener = null;
                if (updateDetails.getIsMustUpdate() != null
                        && updateDetails.getIsMustUpdate().equals("true")) {
                    // Back and outside taps cannot dismiss a forced update, leaving the two
                    // buttons as the only way out.
                    builder.setCancelable(false);
                    negativeListener=new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitApp(context);
                        }
                    };
                }

                // 设置按钮
                builder.setNegativeButton(
                        context.getResources().getString(R.string.cancel), negativeListener)
                        .setPositiveButton(
                                context.getResources().getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // 打开浏览器下载
                                        Intent intent = new Intent(
                                                Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(mUpdateUrl));
                                        context.startActivity(intent);

                                        if (updateDetails.getIsMustUpdate() != null
                                                && updateDetails
                                                .getIsMustUpdate().equals("true")) {
                                            exitApp(context);
                                        }
                                    }
                                }).show();
            } else {
                // The check time is saved only on the up-to-date path; showing the dialog leaves
                // it unchanged.
                SPUtils.putLong(context, "checkUpdateTime", System.currentTimeMillis());
                return false;
            }
        }
        return true;
    }

    /**
     * 逐段比较两个版本号（如 V1.0.10 与 V1.1），每段只取其中的数字，缺的段按 0 计
     */
    private static int compareVersion(String version1, String version2) {
        // Both the ASCII period and the full-width 。 split segments, and a digit-free segment also
        // counts as 0, so "V2。1" equals "2.1" and "1.0" equals "1". A segment whose digits exceed
        // the int range makes Integer.parseInt throw.
        String[] segments1 = version1.split("[.。]");
        String[] segments2 = version2.split("[.。]");
        for (int i = 0; i < Math.max(segments1.length, segments2.length); i++) {
            String digits1 = i < segments1.length ? segments1[i].replaceAll("[^0-9]", "") : "";
            String digits2 = i < segments2.length ? segments2[i].replaceAll("[^0-9]", "") : "";
            int number1 = digits1.isEmpty() ? 0 : Integer.parseInt(digits1);
            int number2 = digits2.isEmpty() ? 0 : Integer.parseInt(digits2);
            if (number1 != number2) {
                return number1 < number2 ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * 退出程序
     */
    private static void exitApp(Context context) {
        // Exiting is requested by starting MainActivity with the boolean extra "exitApp" set to
        // true; this method itself closes nothing.
        Intent exitIntent = new Intent(context, MainActivity.class);
        exitIntent.putExtra("exitApp", true);
        context.startActivity(exitIntent);
    }

}
