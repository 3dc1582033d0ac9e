/*
 * Stand-in for the support library's ActivityCompat: support-v4 r7 (the served jar) has no
 * requestPermissions. This class is compiled ahead of the r7 jar on the class path, so it replaces
 * r7's ActivityCompat whole: it carries the members the app calls (r7's invalidateOptionsMenu and
 * startActivities are called by nothing the app uses).
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    // 申请权限，结果回到 activity 的 onRequestPermissionsResult
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
