/*
 * Builds the home screen of the host activity, which must be a MainActivity: an advertisement
 * carousel, a push-notice line, and three grids of round icons for recent operations, quick
 * navigation and other functions. onCreateView reads recent operations from LastOperationSql, lays
 * out the views and grids, then starts MyAsyncTask to refresh the carousel from the server. Every
 * icon tap goes through doClick, which either sends a device order through DeviceOrderBiz or
 * routes by identifier to a page of MainActivity, the location fragment or another activity. A
 * broadcast receiver, registered only between onStart and onStop, rebuilds the recent-operation
 * grid from MyApplication's home list. exitAccount is static so any Activity can clear the shared
 * login state and return to login.
 */
package com.telvovex.posonline.kashangke.view.mainytmb.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.adapter.AdvertisementPageAdapter;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.biz.DeviceOrderBiz;
import com.telvovex.posonline.kashangke.biz.MainTopBiz;
import com.telvovex.posonline.kashangke.custom.ImageCircle;
import com.telvovex.posonline.kashangke.custom.ImageCycleView;
import com.telvovex.posonline.kashangke.custom.ImageMoreCircle;
import com.telvovex.posonline.kashangke.custom.ImprovedSwipeLayout;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.custom.ScrollViewContainer;
import com.telvovex.posonline.kashangke.dao.LastOperationSql;
import com.telvovex.posonline.kashangke.entity.Advertise;
import com.telvovex.posonline.kashangke.entity.DeviceDetails;
import com.telvovex.posonline.kashangke.entity.HomeIcon;
import com.telvovex.posonline.kashangke.interfaceable.mapmethod.MapMethodInterface;
import com.telvovex.posonline.kashangke.parse.DeviceInfoParse;
import com.telvovex.posonline.kashangke.service.DaemonService;
import com.telvovex.posonline.kashangke.service.GeTuiReceiveIntentService;
import com.telvovex.posonline.kashangke.service.PollGetService;
import com.telvovex.posonline.kashangke.service.PushService;
import com.telvovex.posonline.kashangke.util.DensityUtil;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.util.Tools;
import com.telvovex.posonline.kashangke.view.ContentActivity;
import com.telvovex.posonline.kashangke.view.about.AboutActivity;
import com.telvovex.posonline.kashangke.view.devicelist.BoundActivity;
import com.telvovex.posonline.kashangke.view.devicelist.DevicelistActivity;
import com.telvovex.posonline.kashangke.view.head.HeadRelativeLayout;
import com.telvovex.posonline.kashangke.view.head.MeChangePassword;
import com.telvovex.posonline.kashangke.view.login.LoginActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.device.MainDeviceManagerFragment;
import com.telvovex.posonline.kashangke.view.mainytmb.location.ElectronicFenceActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.location.MainLocationServerFragment;
import com.telvovex.posonline.kashangke.view.mainytmb.location.NavigationActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.location.PlaybackActivity;
import com.telvovex.posonline.kashangke.view.register.fragment.RegistTwoDimensionCodeFragment;
import com.telvovex.posonline.kashangke.view.welcome.FirstRunHelpActivity;
import com.telvovex.posonline.kashangke.view.welcome.GuideActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainMainFragment extends Fragment {
    public TextView tv_device_name;
    private MyReceive ZuiJinCaoZuoReceiver;
    /**
     * Grid for the recent-operation icons; its adapter wraps listZuiJinCaoZuo, which MyReceive
     * refills in place.
     */
    private GridView gv_zuijin_caozuo;
    private GridView gv_kuaisu_daohang;
    private GridView gv_main_bottom;
    /**
     * Cell height and width handed to every ImageMoreCircle; computed in initGridView and reused
     * by MyReceive when it rebuilds icons.
     */
    private int gvHeightItemHeight;
    private int gvHeightItemWidth;
    /**
     * Backing lists for the two upper grids; the adapters hold these same instances, so clearing
     * and refilling them followed by notifyDataSetChanged updates the grid.
     */
    private ArrayList<ImageMoreCircle> listZuiJinCaoZuo;
    private ArrayList<ImageMoreCircle> listKuaiSuDaoHang;
    private View view;
    private View iftv_move_handle;
    private RelativeLayout rl_main_top;
    private int statusHeight;
    private ScrollViewContainer scrollViewContainer;
    private RelativeLayout rl_tuisong_msg;
    private RelativeLayout rl_zuijin_text;
    private RelativeLayout rl_kuaisu_daohang_text;
    private ImageCircle imageCircle1;
    private ViewPager mViewPager;
    private AdvertisementPageAdapter mAdapter;
    private LinearLayout ll_points;
    private Activity mActivity;
    /**
     * Together with list and initPoints, drives the carousel dots; a dot is created per entry of
     * list.
     */
    private int[] mImageRes = new int[]{R.drawable.appbanner01, R.drawable.appbanner02, R.drawable.appbanner03};
    private List<ImageView> list = new ArrayList<ImageView>();
    /**
     * Banner design size; the carousel height is the screen width scaled by iconHeight /
     * iconWidth, and initGridView repeats the same calculation when sharing out the remaining
     * height.
     */
    private float iconWidth = 640;
    private float iconHeight = 314;
    /**
     * 广告轮播
     */
    private ImageCycleView icv_cycle_view;
    /**
     * Main-thread handler used for the delayed banner sizing and for the 2000 ms retries in
     * doClick.
     */
    public Handler mHandler = new Handler();
    /**
     * True when the current device type is X6w or X5w; selects which raw icon file fills the
     * quick-navigation grid.
     */
    private boolean isRecordUI;
    /**
     * Both fragments are fetched from MainActivity in onCreateView; doClick and the refresh
     * listener call into them directly.
     */
    private MainLocationServerFragment mainLocationServerFragment;
    private MainDeviceManagerFragment sheBeiManagerFragment;
    /**
     * Recent-operation store; its getObject result seeds the first grid.
     */
    public LastOperationSql los;
    public TextView tv_pushmsg;
    private MyGridViewAdapter adapterZuiJinCaoZuo;
    private MyGridViewAdapter adapterKuaiSuDaoHang;
    public HttpUtil mHttpUtil;
    private HeadRelativeLayout mHead;
    private ImprovedSwipeLayout srl_refresh;
    private DeviceOrderBiz orderBiz;
    private MainTopBiz topBiz;
    /**
     * Recent operations as loaded in onCreateView; initGridView shows at most the first four.
     */
    private ArrayList<HomeIcon> mZuiJinCaoZuoList;
    /**
     * Parallel lists: mImageDatas.get(position) is the ad whose image is mImageUrls.get(position),
     * so the carousel click handler can find the link for the tapped slide; both are replaced
     * together.
     */
    private ArrayList<Advertise> mImageDatas = new ArrayList<Advertise>();
    private ArrayList<String> mImageUrls = new ArrayList<String>();
    private List<Bitmap> bitmapS = new ArrayList<Bitmap>();
    private RelativeLayout svBestContentView;
    private boolean mIsTheSame = true;//网络上的图片和本地的是不是一样，默认一样


    /**
     * Set while MyAsyncTaskGetIdCardNum runs so a second trafficCard tap does not start another
     * request; cleared in its onPostExecute.
     */
    private boolean mGetIdCardNumIsLoading = false;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views must be looked up in initView before initListen attaches
        // listeners, and mZuiJinCaoZuoList must be loaded before initGridView reads it.
        view = View.inflate(getActivity(), R.layout.fragment_main, null);
        mActivity = getActivity();
        mHttpUtil = new HttpUtil(MyApplication.context);

        los = new LastOperationSql(getActivity());
        mZuiJinCaoZuoList = los.getObject();
        topBiz = new MainTopBiz();
        // Casting mActivity to MainActivity throws ClassCastException if the fragment is hosted
        // elsewhere.
        mainLocationServerFragment = (MainLocationServerFragment) ((MainActivity) mActivity).locattionServerFragment;
        sheBeiManagerFragment = (MainDeviceManagerFragment) ((MainActivity)mActivity).sheBeiManagerFragment;
        // A NullPointerException anywhere in setup is printed and swallowed, so the view is still
        // returned, possibly half initialised, and the network carousel refresh is then skipped.
        try {
            initView();
            initData();
            initListen();
            initViewPager();
            initGridView();
            // Runs last so the cached or default banner is already showing; the download replaces
            // it only if it succeeds with at least one ad.
            new MyAsyncTask().execute();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return view;
    }

    private void initView() {
        svBestContentView = (RelativeLayout) view.findViewById(R.id.rl_best_content_view);
        orderBiz = new DeviceOrderBiz(getActivity(), mHttpUtil);
        //状态栏高度
        statusHeight = 0;
        rl_main_top = ((RelativeLayout) view.findViewById(R.id.rl_main_top));
        // Looks up the platform's status bar height dimension by name; a result of 0 means not
        // found, leaving statusHeight at 0.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }


        rl_tuisong_msg = (RelativeLayout) view.findViewById(R.id.rl_tuisong_msg);
        rl_zuijin_text = (RelativeLayout) view.findViewById(R.id.rl_zuijin_text);
        rl_kuaisu_daohang_text = (RelativeLayout) view.findViewById(R.id.rl_kuaisu_daohang_text);
        imageCircle1 = (ImageCircle) view.findViewById(R.id.imageCircle1);
        tv_pushmsg = (TextView) view.findViewById(R.id.tv_pushmsg);
        // Shows the newest notice, taken as the last element of MyApplication.noticeList; with an
        // empty list a fixed resource string is shown.
        if (MyApplication.noticeList.size() > 0) {
            tv_pushmsg.setText(MyApplication.noticeList.get(MyApplication.noticeList.size() - 1).getContent());
        } else {
            tv_pushmsg.setText(getResources().getString(R.string.zhuhe_ytmb_app_up));
        }

        ll_points = (LinearLayout) view.findViewById(R.id.ll_point);
        scrollViewContainer = (ScrollViewContainer) view.findViewById(R.id.scrollViewContainer);
        iftv_move_handle = view.findViewById(R.id.iftv_move_handle);
        srl_refresh = (ImprovedSwipeLayout) view.findViewById(R.id.isl_refresh);
        // Four colours, alternating two resources, cycle through the refresh spinner.
        srl_refresh.setColorSchemeResources(R.color.main_light_blue, R.color.refresh,
                R.color.main_light_blue, R.color.refresh);
        mHead = (HeadRelativeLayout) view.findViewById(R.id.headRelativeLayout);
        tv_device_name = (TextView) view.findViewById(R.id.tv_device_name);
        // Registered in a shared static list so exitAccount can blank this device name along with
        // any other registered text views.
        MyApplication.tvList.add(tv_device_name);
    }

    private void initData() {}

    private void initListen() {

        srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh asks the device manager fragment to reload; the spinner is
                // hidden after a fixed 500 ms whether or not that reload has finished.
                sheBeiManagerFragment.MainInterface();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        srl_refresh.setRefreshing(false);
                    }
                }, 500);
            }
        });
        scrollViewContainer.setOnMoveLenListener(new ScrollViewContainer.OnMoveLenListener() {

            @Override
            public void moveLen(float moveLen) {
                // moveLen scales to a half turn, e.g. 0.5 rotates the handle 90 degrees and 1.0
                // rotates it 180.
                iftv_move_handle.setRotation(moveLen * 180);
            }
        });
        // Returning true consumes every touch on the header, so touches there never reach the
        // views underneath.
        view.findViewById(R.id.headRelativeLayout).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * 为viewpager设置数据
     */
    private void initViewPager() {
        icv_cycle_view = (ImageCycleView) view.findViewById(R.id.icv_cycle_view);
        // Sizing is posted with a 1 ms delay so it runs as a later message on the main thread; any
        // exception, such as a null activity, is printed and the default height kept.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    float width = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                    // Example: a 1080 px wide screen gives 1080 / 640 * 314 = 529.875, so the
                    // height becomes 529 + 1 = 530 px.
                    float factViewHeight = width / iconWidth * iconHeight;
                    ViewGroup.LayoutParams layoutParams = icv_cycle_view.getLayoutParams();
                    layoutParams.height = (int) (factViewHeight) + 1;
                    icv_cycle_view.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1);
        // The cache key includes the sysid and the value has the form
        // imgUrl,linkUrl;imgUrl,linkUrl as written by MyAsyncTask.doInBackground.
        String advertiseList = SPUtils.getString(getActivity(), "ADVERTISE_sysid=" + getSysId(), "");
        // A cached value with no semicolon, which includes a single cached ad, skips parsing and
        // shows the default banners.
        if (!advertiseList.equals("") && advertiseList.contains(";")) {
            mImageDatas.clear();
            mImageUrls.clear();
            Log.e("advertiseList", advertiseList);
            String[] advertiseArray = advertiseList.split(";");
            for (int i = 0; i < advertiseArray.length; i++) {
                String string = advertiseArray[i];
                Log.e("advertise", string);
                String[] aString = string.split(",");
                Advertise advertise = new Advertise();
                advertise.setImgUrl(aString[0]);
                advertise.setLinkUrl(aString[1]);
                mImageDatas.add(advertise);
                mImageUrls.add(advertise.getImgUrl());
            }
            // Parsing can yield nothing, e.g. a cached value of just ";" splits into an empty
            // array, so the defaults are shown instead.
            if (mImageUrls.size() == 0) {//如果没有广告图片 后台上传没有图片 则说明是默认的 这里要做兼容不然 如果没有图片
                getAndShowNormalImageUrl();//拿到默认的图片 上两张
            } else {
                icv_cycle_view.setImageResources(mImageUrls, new ImageCycleView.ImageCycleViewListener() {
                    @Override
                    public void onImageClick(int position, View imageView) {
                        Advertise advertise = mImageDatas.get(position);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String linkUrl = advertise.getLinkUrl();
                        if (TextUtils.isEmpty(linkUrl) || linkUrl.equals("http://null") || linkUrl.equals("null")) {//如果广告没有相关链接，即不跳转到详情
                            return;
                        } else {
                            intent.setData(Uri.parse(linkUrl));
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void displayImage(String s, ImageView view) {
                        // Images are cached in memory and on disk by Universal Image Loader, so
                        // slides seen before load without a new download.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisc(true)
                                .build();
                        ImageLoader.getInstance().displayImage(s, view, options);
                    }
                });
            }
        } else {
            getAndShowNormalImageUrl();//拿到默认的图片 上两张
        }
    }

    /***
     * 设置小圆点
     *
     * @param position
     */
    protected void setPointEnableAndPicDes(int position) {

        // Enables only the dot whose index equals position and disables the rest, so exactly one
        // dot is lit when position is inside the range; it assumes ll_points has at least
        // list.size() children, as initPoints creates.
        for (int i = 0; i < list.size(); i++) {
            ll_points.getChildAt(i).setEnabled(position == i);
        }


    }

    private void initPoints() {
        // Clears old dots first so repeated calls do not append duplicates.
        ll_points.removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            View pointView = new View(getActivity());
            pointView.setBackgroundResource(R.drawable.lubo_v_point_selector);
            pointView.setEnabled(false);
            // Each dot is 5 dp square with an 8 dp left margin, converted to pixels for this
            // screen density.
            LinearLayout.LayoutParams pointLayout = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 5), DensityUtil.dip2px(getActivity(), 5));
            pointLayout.leftMargin = DensityUtil.dip2px(getActivity(), 8);
            pointView.setLayoutParams(pointLayout);
            ll_points.addView(pointView);
        }

    }

    public void initGridView() {
        // measure(0, 0) is an unspecified measure, so the measured heights below are the views'
        // natural heights before layout.
        rl_tuisong_msg.measure(0, 0);
        rl_zuijin_text.measure(0, 0);
        rl_kuaisu_daohang_text.measure(0, 0);
        imageCircle1.measure(0, 0);

        int width = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // screenReallyHeight and llHeight are static values MainActivity exposes; they must be set
        // before this runs or the cell height is wrong.
        int height = MainActivity.screenReallyHeight;//真实屏幕高度

        int wViewHeight = (int) (width / iconWidth * iconHeight);//advertorial框
        int otherHeight = rl_tuisong_msg.getMeasuredHeight() + rl_zuijin_text.getMeasuredHeight() + rl_kuaisu_daohang_text.getMeasuredHeight() + imageCircle1.getMeasuredHeight();
        // The height left after the banner, the bottom bar and the four fixed rows is divided by
        // 2.7. Example: 1920 total, 529 banner, 150 bar and 400 other gives (1920 - 529 - 150 -
        // 400) / 2.7 = 311.48, so cells are 311 px high.
        double w = (height - wViewHeight - MainActivity.llHeight - otherHeight) / 2.7;
        gvHeightItemHeight = (int) (w);
        // Four cells per row less 10 px each, e.g. 1080 / 4 - 10 = 260 px.
        gvHeightItemWidth = (width / 4) - 10;

        //init zuijin caozuo
        gv_zuijin_caozuo = (GridView) view.findViewById(R.id.gv_zuijin_caozuo);
        listZuiJinCaoZuo = new ArrayList<ImageMoreCircle>();
        ArrayList<HomeIcon> homeList = mZuiJinCaoZuoList;
        // The loaded list is also published to MyApplication.homeList.
        MyApplication.homeList = homeList;
        // Shows at most four recent operations; with fewer, e.g. two, only two icons are built.
        int to = 4;
        if (homeList.size() < 4) {
            to = homeList.size();
        }
        for (int i = 0; i < to; i++) {
            ImageMoreCircle imageCircle = new ImageMoreCircle(getActivity());
            HomeIcon homeIcon = homeList.get(i);
            imageCircle.setData(gvHeightItemWidth, gvHeightItemHeight, homeIcon);
            imageCircle.setOnClickListener(new MyOnClick());
            listZuiJinCaoZuo.add(imageCircle);
        }
        adapterZuiJinCaoZuo = new MyGridViewAdapter(getActivity(), listZuiJinCaoZuo);
        gv_zuijin_caozuo.setAdapter(adapterZuiJinCaoZuo);
        //init kuaisu daohang
        listKuaiSuDaoHang = new ArrayList<ImageMoreCircle>();
        gv_kuaisu_daohang = (GridView) view.findViewById(R.id.gv_kuaisu_daohang);
        String fileString;
        // isRecordUI is false on the first call from onCreateView, so the normal file is used
        // until onResume finds an X6w or X5w device and calls this again.
        if (isRecordUI) {
            fileString = Tools.getAssets2String(getActivity(), R.raw.normal_x6w);
        } else {
            fileString = Tools.getAssets2String(getActivity(), R.raw.normal);
        }
        // Quick-navigation icons come from a raw resource file parsed by MainTopBiz, not from the
        // recent-operation store.
        List<HomeIcon> iconList = topBiz.parseFileString(fileString);
        for (int i = 0; i < iconList.size(); i++) {
            ImageMoreCircle imageCircle = new ImageMoreCircle(getActivity());
            HomeIcon homeIcon = iconList.get(i);
            imageCircle.setData(gvHeightItemWidth, gvHeightItemHeight, homeIcon);
            imageCircle.setOnClickListener(new MyOnClick());
            listKuaiSuDaoHang.add(imageCircle);
        }
        adapterKuaiSuDaoHang = new MyGridViewAdapter(getActivity(), listKuaiSuDaoHang);
        gv_kuaisu_daohang.setAdapter(adapterKuaiSuDaoHang);
        //bottom init
        gv_main_bottom = (GridView) view.findViewById(R.id.gv_main_bottom);
        String fileString2 = Tools.getAssets2String(getActivity(), R.raw.other);
        List<HomeIcon> iconList2 = topBiz.parseFileString(fileString2);
        // This local list shadows the ImageView field of the same name and only backs the bottom
        // grid.
        ArrayList<ImageMoreCircle> list = new ArrayList<ImageMoreCircle>();
        for (int i = 0; i < iconList2.size(); i++) {
            ImageMoreCircle imageCircle = new ImageMoreCircle(getActivity());
            HomeIcon homeIcon = iconList2.get(i);
            imageCircle.setData(gvHeightItemWidth, gvHeightItemHeight, homeIcon);
            // Bottom icons use OtherOnClick, which records the icon through
            // MyApplication.addHomeList before the usual dispatch.
            imageCircle.setOnClickListener(new OtherOnClick());
            list.add(imageCircle);
        }
        gv_main_bottom.setAdapter(new MyGridViewAdapter(getActivity(), list));
    }

    @Override
    public void onStart() {
        super.onStart();
        //init MyReceiver
        IntentFilter filter = new IntentFilter("wkel_addHomeIcon");
        // A new receiver is created on each start and unregistered in onStop, so it only hears
        // wkel_addHomeIcon broadcasts while the fragment is started.
        ZuiJinCaoZuoReceiver = new MyReceive();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {//只收本应用的广播；目标 SDK 34 起未指定导出方式会抛出 SecurityException
            getActivity().registerReceiver(ZuiJinCaoZuoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(ZuiJinCaoZuoReceiver, filter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The previous mode is kept so the grids are rebuilt only when the device type switches
        // between X6w/X5w and anything else; the name match ignores case.
        boolean record = isRecordUI;
        if (MyApplication.terTypeName != null && (MyApplication.terTypeName.equalsIgnoreCase("X6w") || MyApplication.terTypeName.equalsIgnoreCase("X5w"))) {
            isRecordUI = true;
        } else {
            isRecordUI = false;
        }
        if (record != isRecordUI) {
            // Rebuilds all three grids with fresh adapters, including the recent-operation grid
            // from mZuiJinCaoZuoList.
            initGridView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; calling this without a matching registration
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(ZuiJinCaoZuoReceiver);
    }


    private ArrayList<String> getAndShowNormalImageUrl() {
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(R.drawable.appbanner01 + "");
        imageUrls.add(R.drawable.appbanner03 + "");
        icv_cycle_view.setImageResources(imageUrls, new ImageCycleView.ImageCycleViewListener() {

            @Override
            public void onImageClick(int position, View imageView) {

            }

            @Override
            public void displayImage(String imageURL, ImageView imageView) {
                int resourseId = Integer.valueOf(imageURL);
                ImageLoader.getInstance().displayImage("drawable://" + resourseId, imageView);
            }
        });

        return imageUrls;
    }

    public void doClick(ImageMoreCircle imageCircle) {
        HomeIcon homeIcon = imageCircle.getData();
        String Identifier = homeIcon.getIdentifier();
        // Types 100 to 102 send a device order; any other type is routed by its identifier string
        // in the default branch.
        switch (homeIcon.getTypeID()) {
            case 100:
                // A static flag on DeviceOrderBiz rejects a new toggle with a toast while an order
                // request is already in progress.
                if (DeviceOrderBiz.isRunningAsyncTask) {
                    MyToast.makeText(R.string.oftenperation);
                    return;
                }
                // Toggles the order: NewValue becomes "0" when OrderValue is "1" and "1" for any
                // other value.
                imageCircle.getData().getOrder().NewValue = imageCircle.getData().getOrder().OrderValue.equals("1") ? "0" : "1";
                orderBiz.addRequestListener(imageCircle, imageCircle.getData().getOrder(), imageCircle.getData().getOrder().Description, imageCircle.getData().getTypeID());
                break;
            case 101:
                orderBiz.addRequestListener(imageCircle, imageCircle.getData().getOrder(), imageCircle.getData().getOrder().Description, imageCircle.getData().getTypeID());
                break;
            case 102:
                orderBiz.addRequestListener(imageCircle, imageCircle.getData().getOrder(), imageCircle.getData().getOrder().Description, imageCircle.getData().getTypeID());
                break;
            default:
                // 圆形点击事件
                if ("oneKeyFence".equals(Identifier)) {

                    ((MainActivity) getActivity()).MainInterface(1);
                    // Switches MainActivity to page 1 first; if the location fragment reports
                    // false, the same call is retried once after 2000 ms.
                    if (mainLocationServerFragment.MainInterface(1)==false){

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mainLocationServerFragment.MainInterface(1);
                            }
                        }, 2000);
                    }
                    return;
                } else if ("electronicFence".equals(Identifier)) {

                    // Reuses the location fragment's own fence entry when its view exists;
                    // otherwise it opens ElectronicFenceActivity directly, but only with an IMEI
                    // longer than 10 characters and a non-zero terId.
                    if (mainLocationServerFragment.rl_dianziweilan != null) {
                        mainLocationServerFragment.rl_dianziweilan.performClick();
                    } else {
                        int current_device_id = MyApplication.terId;
                        if (MyApplication.imeiNumber != null && MyApplication.imeiNumber.length() > 10 && current_device_id != 0) {

                        } else {
                            MyToast.makeText("please select device");
                            return;
                        }
                        Intent intent3 = new Intent(getActivity(), ElectronicFenceActivity.class);
                        // Started from the activity with request code 1234, so the result is
                        // delivered to the activity rather than to this fragment.
                        getActivity().startActivityForResult(intent3, 1234);
                        getActivity().overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
                    }
                } else if ("realTimeLocation".equals(Identifier)) {
                    ((MainActivity) getActivity()).MainInterface(1);
                } else if ("trackPlayback".equals(Identifier)) {
                    // If the location fragment handles mode 2 itself, nothing more is done;
                    // otherwise the playback screen opens here.
                    if (mainLocationServerFragment.MainInterface(2)) {
                        return;
                    }
                    // history
                    Intent intent = new Intent(getActivity(), PlaybackActivity.class);
                    // The device name is preferred as the title, with the IMEI used when the name
                    // is null or empty.
                    if (MyApplication.terName != null && !MyApplication.terName.equals("")) {
                        intent.putExtra("TerName", MyApplication.terName);
                    } else {
                        intent.putExtra("TerName", MyApplication.imeiNumber);
                    }
                    intent.putExtra("terId", MyApplication.terId);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
                } else if ("terList".equals(Identifier)) {
                    Intent intent = new Intent(mActivity, DevicelistActivity.class);
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.sliding_in,
                            R.anim.sliding_out);
                } else if ("walkingTracking".equals(Identifier)) {
                    try {
                        // Navigation type 0 here and 1 in busTracking are set before calling mode
                        // 5; when the fragment reports false, MainActivity switches to page 1 and
                        // mode 5 is retried after 2000 ms. Any exception is printed and the tap
                        // ends.
                        mainLocationServerFragment.isClickFromCarOrBusNav = true;
                        mainLocationServerFragment.mNavigationType = 0;
                        if(mainLocationServerFragment.MainInterface(5)==false){
                            ((MainActivity) getActivity()).MainInterface(1);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mainLocationServerFragment.MainInterface(5);
                                }
                            }, 2000);
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else if ("busTracking".equals(Identifier)) {
                    try {
                        mainLocationServerFragment.isClickFromCarOrBusNav = true;
                        mainLocationServerFragment.mNavigationType = 1;
                        if(mainLocationServerFragment.MainInterface(5)==false){
                            ((MainActivity) getActivity()).MainInterface(1);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mainLocationServerFragment.MainInterface(5);
                                }
                            }, 2000);
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else if ("cartracking".equals(Identifier)) {
                    Intent intent9 = new Intent(getActivity(), NavigationActivity.class);
                    startActivity(intent9);
                    getActivity().overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);

                } else if ("exit_account".equals(Identifier)) {
                    // Entries reachable from the header dialog close that static dialog before
                    // acting, so it is not left open over the next screen.
                    if (HeadRelativeLayout.dialog != null) {
                        HeadRelativeLayout.dialog.dismiss();
                    }
                    exitAccount(mActivity);
                } else if ("bind_device".equals(Identifier)) {
                    if (HeadRelativeLayout.dialog != null) {
                        HeadRelativeLayout.dialog.dismiss();
                    }
                    RegistTwoDimensionCodeFragment.isHideJump = true;
                    startActivity(new Intent(getActivity(), BoundActivity.class));
                } else if ("editPassword".equals(Identifier)) {
                    if (HeadRelativeLayout.dialog != null) {
                        HeadRelativeLayout.dialog.dismiss();
                    }
                    Intent intent = new Intent(mActivity, MeChangePassword.class);
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.sliding_in,
                            R.anim.sliding_out);
                } else if ("aboutApp".equals(Identifier)) {
                    mActivity.startActivity(new Intent(mActivity, AboutActivity.class));
                    mActivity.overridePendingTransition(R.anim.sliding_in,
                            R.anim.sliding_out);
                } else if("deviceInfo".equals(Identifier)){
                    mActivity.startActivity(new Intent(mActivity, DeviceInfoActivity.class));
                    mActivity.overridePendingTransition(R.anim.sliding_in,
                            R.anim.sliding_out);
                } else if ("help".equals(Identifier)) {
                    Intent intent = new Intent(mActivity, GuideActivity.class);
                    intent.putExtra("showDiffer", true);
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
                } else if ("alertRecord".equals(Identifier)) {
                    ((MainActivity) getActivity()).MainInterface(2);
                } else if ("soundRecord".equals(Identifier)) {
                    // Without a selected device, terId is 0, the tap does nothing.
                    if (MyApplication.terId != 0) {
                        mActivity.startActivity(new Intent(mActivity, RecordListActivity.class));
                        mActivity.overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
                    }
                } else if ("telMe".equals(Identifier)) {
                    mActivity.startActivity(new Intent(mActivity, TelUsActivity.class));
                    mActivity.overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
                } else if ("carDetail".equals(Identifier)) {
                    mActivity.startActivity(new Intent(mActivity, CarInfoActivity.class));
                    mActivity.overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
                } else if ("trafficCard".equals(Identifier)) {
                    // Only one card-number lookup runs at a time; the dialog is closed either way.
                    if (!mGetIdCardNumIsLoading) {
                        new MyAsyncTaskGetIdCardNum().execute();
                    }
                    if (HeadRelativeLayout.dialog != null) {
                        HeadRelativeLayout.dialog.dismiss();
                    }
                }
                // An identifier matching none of the branches does nothing.
                break; // 圆形点击事件结束
        }

    }

    /**
     * Fetches the selected device's SIM number and opens the traffic-card top-up page in
     * ContentActivity with that number appended.
     */
    private class MyAsyncTaskGetIdCardNum extends AsyncTask<String, String, String> {
        private String type;

        public MyAsyncTaskGetIdCardNum() {
            String name = getActivity().getPackageName();
            Properties configProperties = Tools.getConfigProperties();
            type = configProperties.getProperty(name);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Recreates the HTTP helper if the fragment lost it; onPreExecute runs on the main
            // thread inside execute(), so the loading flag is set before a second tap can check
            // it.
            if (mHttpUtil == null) {
                mHttpUtil = new HttpUtil(getActivity().getApplicationContext());
            }
            mGetIdCardNumIsLoading = true;
        }


        @Override
        protected String doInBackground(String... arg0) {
            try {
                String key = "YOUR_API_KEY";
                String param = "ter/GetDetail?id=" + MyApplication.terId + "&key=" + key;
                String executeVolley = mHttpUtil.executeVolley("get", param, null);
                DeviceDetails details = DeviceInfoParse.parseDeviceInfo(executeVolley);
                if (details != null) {
                    return details.getSimNo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // On failure the page still opens, with an empty cardnum parameter.
                if (result == null) {
                    result = "";
                }
                Intent intent = new Intent(mActivity, ContentActivity.class);
                String url = "http://topup.example/Recharge/Trafictop?appkey=YOUR_APP_KEY&cardnum="
                        + result;
                intent.putExtra("url", url);
                intent.putExtra("title", "  ");
                mActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reset even after an exception so a later tap can start a new lookup.
            mGetIdCardNumIsLoading = false;
        }
    }


    /**
     * Logs the user out. It unbinds push, clears the static device fields and their
     * SharedPreferences copies, clears the map when the activity is a MainActivity, stops the
     * background services, opens LoginActivity and finishes the given activity. Registered
     * device-name views are blanked last.
     */
    public static void exitAccount(Activity mActivity) {
        GeTuiReceiveIntentService.unBindGeTui();
        MyApplication.terId = 0;
        MyApplication.imeiNumber = "";
        MyApplication.terName = "";
        MyApplication.terTypeName = "";
        MyApplication.ownerId = "";
        MyApplication.classId = "";
        SPUtils.putString(mActivity, "IMEI_NUMBER", "");
        SPUtils.putString(mActivity, "TER_ID", "");
        SPUtils.putString(mActivity, "TER_NAME", "");
        SPUtils.putString(mActivity, "TER_TYPE_NAME", "");
        SPUtils.putString(mActivity, "TER_owner_Id", "");
        SPUtils.putString(mActivity, "TER_class_Id", "");
        if (mActivity instanceof MainActivity) {
            MainLocationServerFragment mapFragment = (MainLocationServerFragment) ((MainActivity) mActivity).locattionServerFragment;
            MapMethodInterface mMapMethod = mapFragment.mMapMethod;
            if (mMapMethod != null) {
                mMapMethod.clear();
            }
        }
        // The run flags are cleared before stopService so the services see they should not keep
        // running.
        PushService.isrun = false;
        PollGetService.isRun = false;
        mActivity.stopService(new Intent(mActivity,PollGetService.class));
        mActivity.stopService(new Intent(mActivity, PushService.class));
        mActivity.stopService(new Intent(mActivity, DaemonService.class));
        PushManager.getInstance().stopService(mActivity);
        SPUtils.putBoolean(mActivity, "isRunService", false);
        Intent intent = new Intent(mActivity, LoginActivity.class);
        // Passes xiaxian as false to LoginActivity.
        intent.putExtra("xiaxian", false);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.sliding_in,
                R.anim.sliding_out);
        // Avoids finishing an activity that is already finishing.
        if (!mActivity.isFinishing()) {
            mActivity.finish();
        }
        // Every TextView added to MyApplication.tvList, such as tv_device_name in initView, is
        // blanked.
        for (int i = 0; i < MyApplication.tvList.size(); i++) {
            MyApplication.tvList.get(i).setText("");
        }
    }

    /**
     * Used for the two upper grids and for icons rebuilt by MyReceive; the clicked view must be an
     * ImageMoreCircle.
     */
    public class MyOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ImageMoreCircle imageCircle = (ImageMoreCircle) v;
            doClick(imageCircle);
        }

    }

    private class OtherOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ImageMoreCircle imageCircle = (ImageMoreCircle) v;
            // The icon is passed to MyApplication.addHomeList with false before it is dispatched.
            MyApplication.addHomeList(imageCircle.getData(), false);
            doClick(imageCircle);
        }

    }

    /**
     * The items are prebuilt ImageMoreCircle views, so getView returns the stored view for the
     * position and ignores convertView. Because the list is held by reference, changes made to it
     * show after notifyDataSetChanged.
     */
    class MyGridViewAdapter extends BaseAdapter {
        List<ImageMoreCircle> list;

        public MyGridViewAdapter(Context context, List<ImageMoreCircle> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return list.get(position);
        }

    }

    /**
     * Rebuilds the recent-operation grid from MyApplication.getHomeList() when a wkel_addHomeIcon
     * broadcast arrives: at most four icons, with order types 100 to 102 restyled and their labels
     * shortened before the adapter is refreshed.
     */
    class MyReceive extends BroadcastReceiver {
        LastOperationSql los = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<HomeIcon> homeList = MyApplication.getHomeList();
            // The adapter holds this same list, so it is cleared and refilled in place instead of
            // being replaced.
            listZuiJinCaoZuo.clear();
            int to = 4;
            if (homeList.size() < 4) {
                to = homeList.size();
            }
            for (int i = 0; i < to; i++) {
                HomeIcon homeIcon = homeList.get(i);
                ImageMoreCircle imageCircle = new ImageMoreCircle(getActivity());
                // Type 100 is a toggle order: the glyph and text colour follow OrderValue, one
                // style for "0" and another for any other value.
                if (homeIcon.getTypeID() == 100) {
                    homeIcon.setBackColor(Color.parseColor("#2D4F73"));
                    if (homeIcon.getOrder().OrderValue.equals("0")) {
                        homeIcon.setIconFont("\ue722");
                        homeIcon.setTextColor(Color.WHITE);
                    } else {
                        homeIcon.setIconFont("\ue723");
                        homeIcon.setTextColor(Color.GREEN);
                    }
                    //过长文字处理
                    String bodyText = homeIcon.getOrder().Description;
                    // Labels with a space keep two words: words two and three when there are more
                    // than two, else the first two. Example: "Remote Engine Start" becomes "Engine
                    // Start" and "Lock Doors" stays "Lock Doors".
                    if (bodyText.trim().contains(" ")) {
                        String[] split = bodyText.split(" ");
                        if (split.length > 2) {
                            bodyText = split[1] + " " + split[2];
                        } else {
                            bodyText = split[0] + " " + split[1];
                        }
                    } else {
                        // A label without spaces and longer than 7 characters keeps characters 2
                        // to 6 plus an ellipsis, e.g. "AutoDefense" becomes "toDef...".
                        if (bodyText.length() > 7) {
                            bodyText = bodyText.substring(2, 7) + "...";
                        }
                    }
                    homeIcon.setBodyText(bodyText);
                    homeIcon.setOffset("0,-6");
                } else if (homeIcon.getTypeID() == 101) {
                    homeIcon.setBackColor(Color.parseColor("#5D4EA8"));
                    homeIcon.setIconFont("\ue727");
                    //过长文字处理
                    String bodyText = homeIcon.getOrder().Description;
                    // Same two-word shortening as for type 100.
                    if (bodyText.trim().contains(" ")) {
                        String[] split = bodyText.split(" ");
                        if (split.length > 2) {
                            bodyText = split[1] + " " + split[2];
                        } else {
                            bodyText = split[0] + " " + split[1];
                        }
                    } else {
                        // Same no-space rule as above: more than 7 characters keeps characters 2
                        // to 6 plus "...".
                        if (bodyText.length() > 7) {
                            bodyText = bodyText.substring(2, 7) + "...";
                        }
                    }
                    homeIcon.setBodyText(bodyText);
                    homeIcon.setOffset("0,-5");
                } else if (homeIcon.getTypeID() == 102) {
                    homeIcon.setBackColor(Color.parseColor("#2395AE"));
                    homeIcon.setIconFont("\ue728");
                    //过长文字处理
                    String bodyText = homeIcon.getOrder().Description;
                    // Same two-word shortening as for type 100.
                    if (bodyText.trim().contains(" ")) {
                        String[] split = bodyText.split(" ");
                        if (split.length > 2) {
                            bodyText = split[1] + " " + split[2];
                        } else {
                            bodyText = split[0] + " " + split[1];
                        }
                    } else {
                        // Same no-space rule as above: more than 7 characters keeps characters 2
                        // to 6 plus "...".
                        if (bodyText.length() > 7) {
                            bodyText = bodyText.substring(2, 7) + "...";
                        }
                    }
                    homeIcon.setBodyText(bodyText);
                    homeIcon.setOffset("0,-5");
                }
                imageCircle.setOnClickListener(new MyOnClick());
                // Uses the cell size measured in initGridView, so new icons match the ones built
                // at start-up.
                imageCircle.setData(gvHeightItemWidth, gvHeightItemHeight, homeIcon);
                listZuiJinCaoZuo.add(imageCircle);
            }
            adapterZuiJinCaoZuo.notifyDataSetChanged();
        }
    }

    /**
     * Downloads the advertisement list, writes it to the cache read by initViewPager, and on
     * success replaces the carousel content. The downloaded ads are collected in the task's own
     * lists and copied into the fragment's lists only on the main thread.
     */
    private class MyAsyncTask extends AsyncTask<String, String, String> {
        private String type;
        private ArrayList<Advertise> imageDatas = new ArrayList<Advertise>();
        private ArrayList<String> imageUrls = new ArrayList<String>();

        public MyAsyncTask() {
            String name = getActivity().getPackageName();
            Properties configProperties = Tools.getConfigProperties();
            type = configProperties.getProperty(name);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mHttpUtil == null) {
                mHttpUtil = new HttpUtil(getActivity().getApplicationContext());
            }
        }


        @Override
        protected String doInBackground(String... arg0) {
            try {
                String sysid = getSysId();
                String key = "YOUR_API_KEY";
                // The sysid from getSysId is used both as the request parameter and in the cache
                // key.
                String param = "advert/getlist?sysid=" + sysid + "&key=" + key;
                String executeVolley = mHttpUtil.executeVolley("get", param, null);
                JSONArray jsonArray = new JSONArray(executeVolley);
                String advertise = "";
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    Advertise ads = new Advertise();
                    ads.setImgUrl(obj.getString("ImgUrl"));
                    ads.setLinkUrl(obj.getString("LinkUrl"));
                    if (!ads.getLinkUrl().contains("http://") && !ads.getLinkUrl().contains("https://"))
                        ads.setLinkUrl("http://" + ads.getLinkUrl());
                    // Sort is stored on each ad, but the lists keep the order of the response.
                    ads.setSort(obj.getInt("Sort"));
                    imageDatas.add(ads);
                    imageUrls.add(ads.getImgUrl());
                    // A separator is written before every entry except the first, producing
                    // img,link;img,link for initViewPager to split.
                    if (i != 0) {
                        advertise += ";";
                    }
                    advertise += (ads.getImgUrl() + "," + ads.getLinkUrl());
                }
                // The cache is written even when the list is empty; initViewPager then finds no
                // semicolon and shows the defaults.
                SPUtils.putString(getActivity(), "ADVERTISE_sysid=" + sysid, advertise);
                return "ok";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The current banner is left alone when the download failed or returned no ads.
                if (result == null || !result.equals("ok") || imageDatas.size() < 1) {
                    return;
                }
                // 列表只在主线程换成新下载的广告，与轮播图同时更新
                mImageDatas.clear();
                mImageDatas.addAll(imageDatas);
                mImageUrls.clear();
                mImageUrls.addAll(imageUrls);
                // Same click and caching behaviour as the cached-banner listener in initViewPager,
                // now bound to the freshly downloaded lists.
                icv_cycle_view.setImageResources(mImageUrls, new ImageCycleView.ImageCycleViewListener() {
                    @Override
                    public void onImageClick(int position, View imageView) {
                        Advertise advertise = mImageDatas.get(position);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String linkUrl = advertise.getLinkUrl();
                        if (TextUtils.isEmpty(linkUrl) || linkUrl.equals("http://null") || linkUrl.equals("null")) {//如果广告没有相关链接，即不跳转到详情
                            return;
                        } else
                            intent.setData(Uri.parse(linkUrl));

                        startActivity(intent);
                    }

                    @Override
                    public void displayImage(String imageURL, ImageView imageView) {
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisc(true).build();

                        ImageLoader.getInstance().displayImage(imageURL, imageView, options);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the property named after the app's package from the configuration properties; null
     * when no such property exists.
     */
    private String getSysId() {
        String name = getActivity().getPackageName();
        Properties configProperties = Tools.getConfigProperties();
        return configProperties.getProperty(name);
    }

    @Override
    public void onDestroy() {
        // Cancels the scroll container's timer and any pending HTTP requests before the fragment
        // is destroyed, so they no longer run against it.
        if (scrollViewContainer != null && scrollViewContainer.mTimer != null) {
            scrollViewContainer.mTimer.cancelAll();
        }
        if (mHttpUtil != null) {
            mHttpUtil.cancleHttpRequest();
        }
        super.onDestroy();
    }
}
