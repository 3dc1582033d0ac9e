/*
 * Tracks device connectivity in static volatile fields that any thread can read. init stores the
 * context, registers a connectivity broadcast receiver once, and runs an immediate check. Each
 * broadcast starts a new thread that calls checkNetworkStatus, which reads the active NetworkInfo
 * and maps it to a NetworkStatus, subtype name and APN label. When the status or APN changes, it
 * hands the listener notification to a single-thread executor. isWifi, isNetworkAvailable and the
 * Wi-Fi SSID/BSSID getters query the system live through appContext, so they depend on init having
 * run. The proxy helpers combine the cached status and APN with system proxy settings.
 */
package com.taobao.sophix.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.taobao.sophix.util.LogTool;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkStatusHelper {

    /**
     * Created lazily in notifyListeners. Its single thread delivers notifications in the order
     * they were submitted.
     */
    private static ExecutorService executor ;
    public enum NetworkStatus {

        /**
         * NONE is the starting value and the result for unmapped mobile subtypes, while NO means
         * there is no connected network.
         */
        NONE, NO, G2, G3, G4, WIFI;

        /**
         * Returns true for every constant except WIFI, including NONE and NO. This lets the
         * APN-based proxy checks also apply when there is no connection.
         */
        public boolean isNotWifi() {
            if (this != WIFI) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Volatile because receiver threads write it and other threads read it without a lock.
     */
    private static volatile NetworkStatus status = NetworkStatus.NONE;

    // 2G/3G的状态
    private static volatile String subtypeName = "unknown";
    /**
     * Updated only on mobile connections, so it keeps the last mobile value after a switch to
     * Wi-Fi or a disconnect.
     */
    private static volatile String apn = "unknown";
    /**
     * Set true only after registration succeeds, so a failed registration is attempted again on
     * the next init.
     */
    private static volatile boolean registered = false;

    public static NetworkStatus getStatus() {
        return status;
    }

    /**
     * Any subtype code not listed here maps to NONE. For example, NETWORK_TYPE_HSPAP maps to G3
     * and NETWORK_TYPE_LTE maps to G4.
     */
    private static NetworkStatus getNetworkTypeFromSubtype(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkStatus.G2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkStatus.G3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkStatus.G4;
            default:
                return NetworkStatus.NONE;
        }
    }

    /**
     * Lowercases the text and returns the first label it contains, in this fixed order. For
     * example, "CMWAP:gprs" gives "cmwap". Null, empty or unmatched text gives "unknown".
     */
    private static String parseApn(String extraInfo) {
        if (!TextUtils.isEmpty(extraInfo)) {
            extraInfo=extraInfo.toLowerCase();
            if (extraInfo.contains("cmwap")) {
                return "cmwap";
            } else if (extraInfo.contains("uniwap")) {
                return "uniwap";
            } else if (extraInfo.contains("3gwap")) {
                return "3gwap";
            } else if (extraInfo.contains("ctwap")) {
                return "ctwap";
            } else if (extraInfo.contains("cmnet")) {
                return "cmnet";
            } else if (extraInfo.contains("uninet")) {
                return "uninet";
            } else if (extraInfo.contains("3gnet")) {
                return "3gnet";
            } else if (extraInfo.contains("ctnet")) {
                return "ctnet";
            }

            return "unknown";
        }

        return "unknown";
    }

    /**
     * Synchronized on the class, so concurrent callers register the receiver at most once. The
     * status check still runs on every call, even when already registered.
     */
    public static synchronized void init(Context context) {
        if (!registered) {
            appContext=context;
            registerReceiver(context);
        }

        checkNetworkStatus(context);
    }

    public static String getApn() {
        return apn;
    }

    /**
     * connectivityManager is cached by getNetworkInfo, and appContext is assigned only by init.
     */
    static ConnectivityManager connectivityManager;
    static Context appContext;
    public static void checkNetworkStatus(final Context context) {
        // status预处理
        NetworkStatus lastStatus = status;
        String lastApn = apn;

        if (context != null) {
            NetworkInfo info = null;
            try {
                // Locks on the same context object that registerReceiver synchronizes on.
                synchronized (context) {
                    ConnectivityManager cm = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);

                    if (cm != null) {
                        try {
                            info = cm.getActiveNetworkInfo();
                        } catch (Throwable e) {
                        }
                    }
                }

                if ((info == null) || (!info.isConnected())) {
                    status = NetworkStatus.NO;
                    subtypeName = "unknown";
                    LogTool.debug("NetworkStatusHelper", "NO NETWORK");

                }

                // A connected network that is neither mobile nor Wi-Fi matches no branch, so
                // status keeps its previous value.
                if (info != null && info.isConnected()) {
                    LogTool.info("NetworkStatusHelper", "checkNetworkStatus", "info.isConnected", info.isConnected(), "info.isAvailable", info.isAvailable());
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        status = getNetworkTypeFromSubtype(info.getSubtype());
                        subtypeName = info.getSubtypeName();

                        // Removes spaces from the subtype name, so a name like "LTE CA" is stored
                        // as "LTECA".
                        if (!TextUtils.isEmpty(subtypeName)) {
                            subtypeName = subtypeName.replace(" ", "");
                        }

                        apn = parseApn(info.getExtraInfo());
                    } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        status = NetworkStatus.WIFI;
                        subtypeName = "wifi";
                    }
                }

                // status后处理
                if (status != lastStatus || (apn != null && !apn.equalsIgnoreCase(lastApn))) {
                    LogTool.info("NetworkStatusHelper", "Network Status Change from", "lastStatus", lastStatus, "newStatus", status);
                    notifyListeners();
                }
            } catch (Exception e) {
                // After an exception the state may be partly updated, and no notification is sent.
                LogTool.error("NetworkStatusHelper", "checkNetworkStatus", e);
            }
        }
    }

    private static CopyOnWriteArraySet<NetworkStatusListener> listeners = new CopyOnWriteArraySet<NetworkStatusHelper.NetworkStatusListener>();

    public static interface NetworkStatusListener {
        public abstract void onNetworkStatusChanged(NetworkStatus networkStatus);
    }

    private static BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // onReceive hands each broadcast to a new thread, so several checks can run at the
            // same time.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    checkNetworkStatus(context);
                }
            }).start();

        }
    };

    private static void registerReceiver(final Context context) {
        if (context != null) {
            synchronized (context) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter
                        .addAction(ConnectivityManager.CONNECTIVITY_ACTION);

                try {
                    context.registerReceiver(connectivityReceiver,
                            intentFilter);
                    registered = true;
                } catch (Exception e) {
                    LogTool.error("NetworkStatusHelper", "registerReceiver failed", e);

                }
            }
        }
    }

    public static boolean isUsingProxy() {
        // && binds tighter than ||. The result is true on Wi-Fi with a system proxy, or off Wi-Fi
        // when the APN contains "wap", as in cmwap, uniwap, 3gwap or ctwap.
        return status == NetworkStatus.WIFI && getProxy() != null
                || status.isNotWifi() && apn.contains("wap");
    }

    /**
     * Uses the same two conditions as isUsingProxy, returning "proxy", "wap" or "".
     */
    public static String getProxyMode() {

        if (status == NetworkStatus.WIFI && getProxy() != null) {
            return "proxy";
        } else if (status.isNotWifi() && apn.contains("wap")) {
            return "wap";
        }
        return "";

    }

    /**
     * context is only null-checked here; the actual lookup goes through getNetworkInfo, which uses
     * appContext.
     */
    private static boolean isNetworkConnected(Context context) {
        if (context != null) {
            try {
                NetworkInfo network = getNetworkInfo();
                if (network != null) {
                    return network.isConnected();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Returns null unless the cached status is WIFI. Before Honeycomb it reads the Proxy defaults.
     * Later versions read the http.proxyHost and http.proxyPort system properties, so host "h"
     * with port "8080" gives ("h", 8080). A missing or non-numeric port makes Integer.parseInt
     * throw NumberFormatException, which returns null.
     */
    public static Pair<String, Integer> getProxy() {
        if (status != NetworkStatus.WIFI) {
            return null;
        }
            String host;
            int port;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                host = Proxy.getDefaultHost();
                port = Proxy.getDefaultPort();
                if (host != null) {
                    return Pair.create(host, port);
                }
            } else {
                try {
                    host = System.getProperty("http.proxyHost");
                    if (!TextUtils.isEmpty(host)) {
                        port = Integer.parseInt(System.getProperty("http.proxyPort"));
                        return Pair.create(host, port);
                    }
                } catch (NumberFormatException e) {
                    return null;
                }
            }

        return null;
    }

    public static String getWifiBssid() {
        // Checks the live network type rather than the cached status before asking WifiManager.
        // Any exception gives null.
        if(isWifi()){
            try{
                WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
                if(wifiManager != null){
                    WifiInfo info = wifiManager.getConnectionInfo();
                    if(info != null){
                        return info.getBSSID();
                    }
                }
            }catch (Exception e){}
        }
        return null;
    }

    public static String getWifiSsid() {
        if(isWifi()){
            try{
                WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
                if(wifiManager != null){
                    WifiInfo info = wifiManager.getConnectionInfo();
                    if(info != null){
                        return info.getSSID();
                    }
                }
            }catch (Exception e){}
        }
        return null;
    }

    public static boolean isNetworkAvailable() {
       return isNetworkConnected(appContext);
    }

    public static boolean isWifi() {
        NetworkInfo info = getNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Builds a single line of text, and any exception gives "". In wap mode getProxy returns null,
     * so the host and port are left out.
     */
    public static String getNetworkDetail() {
        try {
            StringBuilder sb = new StringBuilder(" Network detail: ");
            sb.append(" status=").append(getStatus()).append(" apn=").append(getApn());
            if (isWifi()) {
                sb.append(" BSSID=").append(getWifiBssid());
                sb.append(" SSID=").append(getWifiSsid());
            }
            if (isUsingProxy()) {
                sb.append(" proxy=").append(getProxyMode());
                Pair<String, Integer> pair = getProxy();
                if(pair!=null){
                    sb.append(" proxyHost=").append(pair.first);
                    sb.append(" proxyPort=").append(pair.second);
                }
            }
            return sb.toString();
        }catch (Exception e){

        }
        return "";

    }

    /**
     * The catch wraps the whole loop, so a listener that throws ends delivery of that change to
     * the listeners after it.
     */
    private static void notifyListeners() {
        if (listeners != null && listeners.size() > 0) {
            if (executor == null) {
                executor = Executors
                        .newSingleThreadExecutor();
            }

            executor.submit(new Runnable() {
                public void run() {
                    try {
                        for (NetworkStatusHelper.NetworkStatusListener listener : listeners) {
                            listener.onNetworkStatusChanged(status);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * If init has not run, appContext is null. The resulting exception is caught as a Throwable
     * and logged, and the method returns null.
     */
    private static   NetworkInfo getNetworkInfo(){
        NetworkInfo networkInfo = null;
        try{
            if(connectivityManager == null){
                connectivityManager =(ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }catch (Throwable e){
            LogTool.error("NetworkStatusHelper","getNetworkInfo",e);
        }
        return networkInfo;
    }

}
