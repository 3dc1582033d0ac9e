package com.telvovex.posonline.kashangke.view.mainytmb.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.base.BaseActivity;
import com.telvovex.posonline.kashangke.biz.BaiduMapBiz;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.entity.Device;
import com.telvovex.posonline.kashangke.factory.MapMethodFactory;
import com.telvovex.posonline.kashangke.interfaceable.mapmethod.BaiduMapMethod;
import com.telvovex.posonline.kashangke.interfaceable.mapmethod.MapMethodInterface;
import com.telvovex.posonline.kashangke.util.HttpUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 追车导航: 从手机位置到当前设备的路线；步行、公交导航交给已安装的地图应用
 */
public class NavigationActivity extends BaseActivity {


    private MapMethodInterface mMapMethod;
    private HttpUtil http;
    private TextView tv_distance;
    private LocationManager mLocationManager;
    /** 手机位置 */
    private LatLng mPhoneLatLng;
    /** 当前设备 */
    private Device mDevice;

    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLocationManager.removeUpdates(this);
            mPhoneLatLng = BaiduMapMethod.toBaiduLatLng(location);
            drawRoute();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMapMethod = MapMethodFactory.getInstance();
        mMapMethod.initMap(this);
        setContentView(R.layout.activity_navigation);
        http = new HttpUtil(getApplicationContext());
        initView();

        // 地图上画出手机位置
        mMapMethod.startPosition();
        startLocation();
        new MyAsyncTask().execute();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(MyApplication.terName);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        mMapMethod.initView(null, findViewById(R.id.rl_parent));
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.oppsite_sliding_in, R.anim.oppsite_sliding_out);
            }
        });
        findViewById(R.id.bt_walk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapMethod.startAppNavigation(0);
            }
        });
        findViewById(R.id.bt_bus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapMethod.startAppNavigation(1);
            }
        });
    }

    /**
     * 手机位置: 最近一次的位置，没有时定位一次
     */
    private void startLocation() {
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location last = BaiduMapMethod.lastOrSingleUpdate(mLocationManager, mLocationListener);
        if (last != null) {
            mPhoneLatLng = BaiduMapMethod.toBaiduLatLng(last);
        }
    }

    /**
     * 手机位置和设备位置都有了才画路线
     */
    private void drawRoute() {
        if (mPhoneLatLng == null || mDevice == null) {
            return;
        }
        LatLng devicePoint = new LatLng(mDevice.getLat(), mDevice.getLon());
        mMapMethod.moveCameraToCarLocation();
        List<LatLng> points = new ArrayList<LatLng>();
        points.add(mPhoneLatLng);
        points.add(devicePoint);
        mMapMethod.drawNavLine(points);
        double distance = DistanceUtil.getDistance(mPhoneLatLng, devicePoint);
        tv_distance.setText(getS(R.string.navigation_distance) + new DecimalFormat("0.00").format(distance / 1000) + "km");
    }

    @Override
    protected void onResume() {
        mMapMethod.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapMethod.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mLocationManager.removeUpdates(mLocationListener);
        mMapMethod.onDestroy();
        http.cancleHttpRequest();
        super.onDestroy();
    }

    /**
     * 取当前设备的位置
     */
    public class MyAsyncTask extends AsyncTask<String, String, Device> {

        @Override
        protected Device doInBackground(String... params) {
            try {
                return new BaiduMapBiz().getPositionMessage(http);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Device result) {
            super.onPostExecute(result);
            if (result != null && (result.getLat() != 0 || result.getLon() != 0)) {
                mDevice = result;
                mMapMethod.setData(mDevice);
                drawRoute();
            } else {
                // 取位置失败（解析失败时得到没有坐标的设备）
                MyToast.makeText(getS(R.string.fail));
            }
        }
    }
}
