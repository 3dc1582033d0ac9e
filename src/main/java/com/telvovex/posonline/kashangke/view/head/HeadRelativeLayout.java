/*
 * Head bar view that inflates a title bar with a user button and a device-list button. The user
 * button opens a left-side sliding menu dialog held in a static field that every instance shares.
 * initDialog builds the menu content each time it runs but creates a dialog only when the static
 * field is null, and the dialog clears that field itself on dismiss, so the next tap builds a
 * fresh one. The device-list button opens DevicelistActivity. The Context must be an Activity,
 * since initDialog and the device-list handler cast it.
 */
package com.telvovex.posonline.kashangke.view.head;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.custom.EduSohoIconView;
import com.telvovex.posonline.kashangke.custom.ImageMoreCircle;
import com.telvovex.posonline.kashangke.custom.SlideinDialog;
import com.telvovex.posonline.kashangke.entity.HomeIcon;
import com.telvovex.posonline.kashangke.util.DensityUtil;
import com.telvovex.posonline.kashangke.util.SPUtils;
import com.telvovex.posonline.kashangke.util.ScreenUtil;
import com.telvovex.posonline.kashangke.util.Tools;
import com.telvovex.posonline.kashangke.view.devicelist.DevicelistActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.main.MainMainFragment;

public class HeadRelativeLayout extends RelativeLayout {

    private EduSohoIconView iconfont_user;
    private EduSohoIconView iconfont_device_list;
    public TextView userHandle;
    public TextView deviceList;
    private TextView tv_title;
    private int statusHeight;
    private Context context;
    /**
     * Static, so one menu dialog exists across all head bars; the overridden dismiss below sets it
     * back to null.
     */
    public static SlideinDialog dialog;
    private ViewGroup view;
    private LinearLayout ll_user_silding_menu;
    private HomeIcon homeIcon;
    /**
     * Keeps the third menu circle reachable from outside; the local imc2 in initDialog is a
     * different circle, the second one.
     */
    public ImageMoreCircle imc2;

    public HeadRelativeLayout(Context context){
        super(context);
        this.context = context;
        initView(context);
    }

    public HeadRelativeLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public HeadRelativeLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    private void initView(Context context){
        view = (ViewGroup) View.inflate(context, R.layout.main_head_device_list_and_user,null);
        addView(view);
        iconfont_user = (EduSohoIconView) view.findViewById(R.id.iconfont_user);
        iconfont_device_list = (EduSohoIconView) view.findViewById(R.id.iconfont_device_list);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        // These two are taken by child position 0 and 2 of the inflated root, not by id, so
        // reordering the layout changes which views get the click handlers.
        userHandle = (TextView) view.getChildAt(0);
        deviceList = (TextView) view.getChildAt(2);
        initListen(context);
        // initListen runs first, but its listeners call initDialog only on a tap, so the dialog
        // built here is ready before any click.
        initDialog(context);
    }

    private void initDialog(final Context context) {
        // The dialog is half the screen width less 20 px, e.g. 1080 px wide gives 520; its height
        // is the screen height less 25 dp converted to pixels.
        int width = new ScreenUtil((Activity) context).getScreenWidth()/2-20;
        int deviceHeadHeight = DensityUtil.dip2px(context,25);
        int height = new ScreenUtil((Activity) context).getScreenHeight()-deviceHeadHeight;
        View view = LayoutInflater.from(context).inflate(R.layout.user_sliding_layout,null);
        ll_user_silding_menu = (LinearLayout) view.findViewById(R.id.ll_user_silding_menu);
        // 显示版本号
        TextView tv_version_text = (TextView) view.findViewById(R.id.tv_version_text);
        // If the version lookup throws, the text keeps whatever the layout set.
        try {
            String currentVersion = Tools.getCurrentVersion(context);
            tv_version_text.setText(currentVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Menu circles are added only inside MainActivity. All three share one MyOnClick from its
        // mainFragment; the second and third carry identifiers "editPassword" and "exit_account",
        // while the first has none. Each circle is 100 dp across with a height 1.2 times that,
        // e.g. 200 px gives 240 px.
        if (context instanceof MainActivity){
            MainMainFragment mainFragment = (MainMainFragment) ((MainActivity) context).mainFragment;
            MainMainFragment.MyOnClick  listener= mainFragment.new MyOnClick();
            int diameter = DensityUtil.dip2px(context,100);
            int codeHeight = (int) (diameter*1.2);

            ImageMoreCircle imc1 = new ImageMoreCircle(context);
            homeIcon = new HomeIcon();
            homeIcon.setBackColor(Color.parseColor("#FDAA10"));
            // Body text is the account stored through SPUtils, empty if none is saved, with a
            // fixed suffix appended.
            homeIcon.setBodyText(SPUtils.getString(getContext(), "account", "")+"white");
            homeIcon.setIconFont("\ue743");
            homeIcon.setTextColor(Color.WHITE);
            homeIcon.setOffset("0,-9");
            imc1.setData(diameter, codeHeight, homeIcon);
            imc1.setOnClickListener(listener);
            ll_user_silding_menu.addView(imc1);

            ImageMoreCircle imc2 = new ImageMoreCircle(context);
            HomeIcon homeIcon1 = new HomeIcon();
            homeIcon1.setBackColor(Color.parseColor("#FDAA10"));
            homeIcon1.setBodyText(context.getResources().getString(R.string.modify_pwd_text)+"white");
            homeIcon1.setIconFont("\ue810");
            homeIcon1.setIdentifier("editPassword");
            homeIcon1.setTextColor(Color.WHITE);
            homeIcon1.setOffset("4,0");
            imc2.setData(diameter, codeHeight, homeIcon1);
            imc2.setOnClickListener(listener);
            ll_user_silding_menu.addView(imc2);

            this.imc2 = new ImageMoreCircle(context);
            HomeIcon homeIcon2 = new HomeIcon();
            homeIcon2.setBackColor(Color.parseColor("#FDAA10"));
            homeIcon2.setBodyText(context.getResources().getString(R.string.updateusename)+"white");
            homeIcon2.setIconFont("\ue811");
            homeIcon2.setIdentifier("exit_account");
            homeIcon2.setTextColor(Color.WHITE);
            homeIcon2.setOffset("0,-8");
            this.imc2.setData(diameter, codeHeight, homeIcon2);
            this.imc2.setOnClickListener(listener);
            ll_user_silding_menu.addView(this.imc2);
        }

        // Later taps rebuild the menu view above, but that view is used only when no dialog
        // exists; while a dialog is alive, the existing one is shown with its earlier content.
        if (dialog==null){
            dialog = new SlideinDialog(context,R.style.DefaultDialog){
                @Override
                public void dismiss() {
                    super.dismiss();
                    // Clearing the static field lets the next tap on the user button create a new
                    // dialog from the view just built.
                    HeadRelativeLayout.dialog = null;
                }
            };
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(view);
            dialog.setWidth(width);
            dialog.setHeight(height);
            dialog.setGravity(Gravity.LEFT);
            dialog.setWindowAnimations(R.style.AnimationSlidein);
        }
    }

    private void initListen(final Context context){
        userHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds first, so after a dismiss the static dialog is non-null again by the
                // time show runs.
                initDialog(context);
                dialog.show();
            }
        });
        deviceList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the device list with a slide transition; the cast needs an Activity
                // context.
                context.startActivity(new Intent(context, DevicelistActivity.class));
                ((Activity)context).overridePendingTransition(R.anim.sliding_in,R.anim.sliding_out);
            }
        });
    }

}
