package com.telvovex.posonline.kashangke.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.Toast;

import com.telvovex.posonline.kashangke.R;

/**
 * 网络状态检测
 */
public class NetworkUtil {
    // 网络不可用时的提示框，页面销毁时用 dismiss() 关掉
    private static AlertDialog dialog;

    /**
     * 是否有可用的网络连接
     */
    public boolean checkNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 检测网络，不可用时提示用户去设置网络
     */
    public boolean checkNetworkState(final Context context) {
        boolean connected = checkNetwork(context);
        if (!connected) {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                if (dialog == null || !dialog.isShowing()) {
                    dialog = new AlertDialog.Builder(context)
                            .setMessage(R.string.disconnectnet)
                            .setPositiveButton(R.string.set_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int which) {
                                    context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                }
            } else {
                Toast.makeText(context, R.string.disconnectnet, Toast.LENGTH_SHORT).show();
            }
        }
        return connected;
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
