/*
 * Sets up the SophixManager hot-patch library once per process, then lets callers pull new
 * patches, prompt a restart or end the process through it. initHotFix must run first. It registers
 * a load-status listener, calls initialize() and then sets the static mIsInit flag that
 * queryAndLoadNewPatch checks. The listener logs only in the process whose name equals the package
 * name. It turns mode, code and patch version into readable text for the log, and for code 12 it
 * shows the exit dialog through BaseActivity.
 */
package com.telvovex.posonline.kashangke.biz;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;
import com.telvovex.posonline.kashangke.base.BaseActivity;

/**
 * 描述:热修复相关
 */
@SuppressWarnings("all")
public class HotFixBiz {
    public static String TAG_HOT_FIX = "TAG_HOT_FIX";
    /**
     * Time of the last query sent to the library, in epoch milliseconds; starting at 0 lets the
     * first query after init pass the 60 s gate at once.
     */
    private static long mLastQueryTime = 0L;
    /**
     * Becomes true only after initialize() returns, so any query made before initHotFix is skipped
     * without an error.
     */
    private static boolean mIsInit = false;

    //初始化补丁
    public static void initHotFix(final Application context, String appVersion, boolean isDebug) {
        // Each setter configures the manager in this builder chain, and initialize() must come
        // last.
        SophixManager.getInstance().setContext(context)
                .setAppVersion(appVersion)
                .setAesKey(null)
                .setEnableDebug(isDebug)
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    @Override
                    public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion) {
                        //补丁回调接口
                        int pid = android.os.Process.myPid();
                        // Stays empty if no running process matches this pid; the package-name
                        // check below then fails and nothing is logged.
                        String processName = "";
                        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                            if (appProcess.pid == pid) {
                                processName = appProcess.processName;
                                break;
                            }
                        }
                        //补丁回调接口，可以监听补丁加载各个阶段的情况
                        if (processName.equals(context.getPackageName())) {//判断进程是否加载补丁的特定进程
                            // Other processes of the app also get this callback, but only the main
                            // one reaches this point.
                            Log.e(TAG_HOT_FIX, "mode=" + mode + "  code=" + code + "  info=" + info + "  handlePatchVersion=" + handlePatchVersion);
                            // Each description stays null when its switch has no matching case,
                            // for example mode 3 or code 2, and is then logged as "null".
                            String modeDes = null, codeDes = null, versionDes = null;
                            switch (mode) {
                                case 0:
                                    modeDes = "正常请求模式";
                                    break;
                                case 1:
                                    modeDes = "扫码模式";
                                    break;
                                case 2:
                                    modeDes = "本地补丁模式";
                                    break;
                            }
                            // Version -1 marks a local patch and 0 means none; any other value,
                            // for example 5, is treated as a server-side patch.
                            switch (handlePatchVersion) {
                                case -1:
                                    versionDes = "本地补丁";
                                    break;
                                case 0:
                                    versionDes = "无";
                                    break;
                                default:
                                    versionDes = "后台补丁";
                                    break;
                            }
                            // Only the listed codes get a description, and it is used only in the
                            // log; codes 1, 12 and 13 are logged with their own messages below
                            // instead.
                            switch (code) {
                                case 0:
                                    codeDes = "框架准备运行";
                                    break;
                                case 1:
                                    codeDes = "补丁加载成功";
                                    break;
                                case 6:
                                    codeDes = "服务端没有最新可用的补丁";
                                    break;
                                case 11:
                                    codeDes = "RSASECRET错误，官网中的密钥是否正确请检查";
                                    break;
                                case 12:
                                    codeDes = "当前应用已经存在一个旧补丁, 应用重启尝试加载新补丁";
                                    break;
                                case 13:
                                    codeDes = "补丁加载失败, 导致的原因很多种, 比如UnsatisfiedLinkError等异常, 此时应该严格检查logcat异常日志";
                                    break;
                                case 14:
                                    codeDes = "本地没有补丁可以加载";
                                    break;
                                case 16:
                                    codeDes = "APPSECRET错误，官网中的密钥是否正确请检查";
                                    break;
                                case 18:
                                    codeDes = "一键清除补丁";
                                    break;
                                case 19:
                                    codeDes = "连续两次queryAndLoadNewPatch()方法调用不能短于3s";
                                    break;
                            }
                            Log.e(TAG_HOT_FIX, "补丁模式=" + modeDes + "  补丁加载详细说明=" + info + "  当前处理的补丁版本号=" + versionDes + "  version=" + handlePatchVersion);
                            if (code == 1) {//表明补丁加载成功
                                Log.e(TAG_HOT_FIX, "补丁加载成功");
                            } else if (code == 12) {
                                Log.e(TAG_HOT_FIX, "补丁生效需要重启. 开发者可提示用户或者强制重启");
                                // Code 12 means a newer patch needs a restart, so the user is
                                // asked to exit through BaseActivity's dialog.
                                showExitHintDialog();
                            } else if (code == 13) {
                                Log.e(TAG_HOT_FIX, "内部引擎异常, 推荐此时清空本地补丁, 防止失败补丁重复加载");
                            } else {
                                Log.e(TAG_HOT_FIX, "补丁加载状态=" + codeDes);
                            }
                            Log.e(TAG_HOT_FIX, "------------------------------------------------------------");
                        }
                    }
                }).initialize();
        // Set only after initialize() so that queryAndLoadNewPatch cannot reach the library before
        // it is configured.
        mIsInit = true;
    }

    //提示重启Dialog
    public static void showExitHintDialog() {
        // The restart prompt is fully delegated to BaseActivity's static method, and nothing here
        // records whether it was shown.
        BaseActivity.showUpdateDialogExitApp();
    }

    //拉取补丁
    public static void queryAndLoadNewPatch() {
        try {
            // Passes only when init has run and more than 60,000 ms have gone by since the last
            // recorded query; a query at t=100000 lets the next one through only after t=160000,
            // well beyond the 3 s minimum gap that code 19 reports.
            if ((System.currentTimeMillis() - mLastQueryTime) > 60 * 1000 && mIsInit) {
                SophixManager.getInstance().queryAndLoadNewPatch();
                // The time is recorded only after the call returns; if it throws, the catch skips
                // this line and the next call may retry at once.
                mLastQueryTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //直接退出应用
    public static void exitAppSafely() {
        // Hands process termination to the library, and no local state is cleared first.
        SophixManager.getInstance().killProcessSafely();
    }
}
