/*
 * Sends commands (orders) to the terminal in MyApplication.terId and builds the dialogs that
 * collect their values. addRequestListener acts only when the order's Description matches the
 * given text, then branches on typeID. Type 100 sends at once, 101 shows a confirm dialog that
 * refreshes a query's value first through MyTask, and 102 shows a tracking-mode form for code 1072
 * or a text field otherwise. MyAsTask posts the order, shows the server's Msg, updates
 * order.OrderValue or the triggering view from the result, and adds the order to the home list.
 * The static isRunningAsyncTask is true from a MyAsTask's creation until its onPostExecute ends.
 */
package com.telvovex.posonline.kashangke.biz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.custom.ImageMoreCircle;
import com.telvovex.posonline.kashangke.custom.LoadingDialog;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.entity.DeviceOrder;
import com.telvovex.posonline.kashangke.entity.HomeIcon;
import com.telvovex.posonline.kashangke.entity.OrderResult;
import com.telvovex.posonline.kashangke.util.HttpUtil;
import com.telvovex.posonline.kashangke.util.Md5Utils;
import com.telvovex.posonline.kashangke.util.NetworkUtil;
import com.telvovex.posonline.kashangke.view.mainytmb.MainActivity;
import com.telvovex.posonline.kashangke.view.mainytmb.device.MainDeviceManagerFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceOrderBiz {
    /**
     * Shared by both tasks for their requests.
     */
    private final HttpUtil mHttpUtil;
    /**
     * Refreshed after an ImageMoreCircle toggle succeeds.
     */
    private MainDeviceManagerFragment mMainDeviceManagerFragment;
    private Context mContext;
    /**
     * Static, so it is shared by every DeviceOrderBiz; only MyAsTask sets and clears it.
     */
    public static boolean isRunningAsyncTask;

    /**
     * mContext must be a MainActivity or the cast throws ClassCastException; the fragment
     * reference is read once here, so a later replacement of sheBeiManagerFragment is not seen.
     */
    public DeviceOrderBiz(Context mContext, HttpUtil mHttpUtil) {
        this.mContext = mContext;
        this.mHttpUtil = mHttpUtil;
        mMainDeviceManagerFragment = (MainDeviceManagerFragment) ((MainActivity) mContext).sheBeiManagerFragment;
    }

    /**
     * Does nothing unless order.Description equals specialDescription, or for a typeID other than
     * 100, 101 or 102.
     */
    public void addRequestListener(View view, final DeviceOrder order, String specialDescription, final int typeID) {

        if (order.Description.equals(specialDescription)) {
            // typeID 100 sends straight away and hands the view to MyAsTask, which for a CheckBox
            // or ImageMoreCircle updates OrderValue or undoes the toggle.
            if (typeID == 100) {
                if (order.Description.equals(specialDescription)) {
                    new MyAsTask(order, typeID, view).execute();
                }
            } else if (typeID == 101) {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(mContext);
                // A query is any order whose Description starts with the literal "查询" or whose
                // OrderCode is exactly "1032"; "VK1032" does not match here.
                boolean isQuery = order.Description.startsWith(("查询")) || "1032".equals(order.OrderCode);
                if (isQuery) {
                    // Setting the title and buttons below still reaches this dialog, because
                    // onPostExecute runs later on the UI thread, after this method returns.
                    new MyTask(order, builder).execute();// 查询的对话框等取到最新值后由它显示

                    if (!TextUtils.isEmpty(order.OrderValue)) {
                        // The cached value is the message for now; MyTask replaces it when its
                        // refresh succeeds.
                        builder.setMessage(tagValueRegu(order.OrderValue));
                    } else if (!TextUtils.isEmpty(order.OptionLabels)) {

                    }
                }

                // The label is picked from the value before any refresh: "12345" gives confirm,
                // "123456" gives research; a null OrderValue throws here.
                String string_research = order.OrderValue.length() > 5 ? mContext.getResources().getString(R.string.research)
                        : mContext.getResources().getString(R.string.confirm);
                builder.setTitle(order.Description);
                builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), null).setPositiveButton(string_research,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Sent with no view, so MyAsTask reconciles nothing and sends
                                // whatever NewValue already holds.
                                new MyAsTask(order, typeID, null).execute();
                            }
                        });
                // Non-query dialogs are shown here; query dialogs wait for MyTask.
                if (!isQuery) {
                    builder.show();
                }


            } else if (typeID == 102) {
                // paserOrderCodeToInt strips "VK", so both "VK1072" and "1072" open the tracking
                // form.
                if (paserOrderCodeToInt(order.OrderCode).equals("1072")) {
                    View dialogView = View.inflate(mContext, R.layout.dialog_tracking, null);

                    TextView title = (TextView) dialogView.findViewById(R.id.tv_title);
                    title.setText(order.Description);

                    final RadioButton rb_saving = (RadioButton) dialogView.findViewById(R.id.rb_saving);
                    final RadioButton rb_tracking = (RadioButton) dialogView.findViewById(R.id.rb_tracking);
                    final RadioButton rb_continue = (RadioButton) dialogView.findViewById(R.id.rb_continue);
                    final RadioButton rb_deadline = (RadioButton) dialogView.findViewById(R.id.rb_deadline);
                    final EditText et_continue = (EditText) dialogView.findViewById(R.id.et_continue);
                    final EditText et_deadline = (EditText) dialogView.findViewById(R.id.et_deadline);
                    final LinearLayout ll_tracking = (LinearLayout) dialogView.findViewById(R.id.ll_tracking);

                    // OrderValue holds "mode,kind,text": "1,0,30" checks tracking, shows
                    // ll_tracking, checks continue and fills et_continue with 30. The text "null"
                    // leaves every control as the layout set it.
                    if (!order.OrderValue.equals("null")) {
                        String[] splits = order.OrderValue.split(",");
                        // A first field of "0" means saving; any other value means tracking.
                        if (splits[0].equals("0")) {
                            rb_saving.setChecked(true);
                            ll_tracking.setVisibility(View.GONE);
                        } else {
                            rb_tracking.setChecked(true);
                            ll_tracking.setVisibility(View.VISIBLE);
                        }

                        if (splits.length > 1) {
                            // A second field of "0" selects continue and anything else deadline; a
                            // third field fills the matching text box.
                            if (splits[1].equals("0")) {
                                rb_continue.setChecked(true);
                                rb_deadline.setChecked(false);

                                if (splits.length > 2) {
                                    et_continue.setText(splits[2]);
                                    et_continue.setSelection(et_continue.getText().toString().length());
                                }

                            } else {
                                rb_deadline.setChecked(true);
                                rb_continue.setChecked(false);
                                if (splits.length > 2) {
                                    et_deadline.setText(splits[2]);
                                    et_deadline.setSelection(et_deadline.getText().toString().length());
                                }
                            }
                        }
                    }

                    // ll_tracking is visible only while saving is unchecked.
                    rb_saving.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                ll_tracking.setVisibility(View.GONE);
                            } else {
                                ll_tracking.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // rb_continue and rb_deadline clear each other here, keeping them exclusive.
                    rb_continue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                rb_deadline.setChecked(false);
                            }
                        }
                    });

                    rb_deadline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                rb_continue.setChecked(false);
                            }
                        }
                    });

                    // Focusing a text box selects its radio button and clears the other.
                    et_continue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                rb_continue.setChecked(true);
                                rb_deadline.setChecked(false);
                            }
                        }
                    });

                    et_deadline.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                rb_continue.setChecked(false);
                                rb_deadline.setChecked(true);
                            }
                        }
                    });

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setView(dialogView);
                    String string_positive = mContext.getResources().getString(R.string.confirm);
                    builder.setPositiveButton(string_positive, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Rebuilds the "mode,kind,text" form read above, e.g. tracking with
                            // deadline and et_deadline "18:00" gives "1,1,18:00".
                            String newValue;
                            if (rb_saving.isChecked()) {
                                if (rb_continue.isChecked()) {
                                    newValue = "0,0," + et_continue.getText().toString();
                                } else {
                                    newValue = "0,1," + et_continue.getText().toString();
                                }

                            } else
                            {
                                if (rb_continue.isChecked()) {
                                    newValue = "1,0," + et_continue.getText().toString();
                                } else {
                                    newValue = "1,1," + et_deadline.getText().toString();
                                }
                            }

                            order.NewValue = newValue;

                            // rb_saving is a RadioButton, so on success MyAsTask copies NewValue
                            // into OrderValue.
                            new MyAsTask(order, typeID, rb_saving).execute();
                        }

                    }).setNegativeButton(mContext.getResources().getString(R.string.cancel), null).show();

                } else {
                    View dialogView = View.inflate(mContext, R.layout.alert_dialog, null);

                    TextView title = (TextView) dialogView.findViewById(R.id.tv_title);
                    TextView tv_help = (TextView) dialogView.findViewById(R.id.tv_help);
                    final EditText et_msg = (EditText) dialogView.findViewById(R.id.et_msg);

                    title.setText(order.Description);
                    tv_help.setText(order.HelpText);
                    // The literal text "null" stands for no value and shows as an empty box.
                    if (order.OrderValue.equals("null")) {
                        et_msg.setText("");
                    } else {
                        et_msg.setText(order.OrderValue);
                    }
                    // Puts the cursor after the existing text.
                    et_msg.setSelection(et_msg.getText().toString().length());

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setView(dialogView);
                    String string_positive = mContext.getResources().getString(R.string.confirm);
                    builder.setPositiveButton(string_positive, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String newValue = et_msg.getText().toString();
                            order.NewValue = newValue;

                            // On success MyAsTask takes the EditText's text as the new OrderValue.
                            new MyAsTask(order, typeID, et_msg).execute();
                        }

                    }).setNegativeButton(mContext.getResources().getString(R.string.cancel), null).show();
                }


            }
        }
    }


    /**
     * Refreshes one order's current value before its query dialog is shown; the loading dialog
     * opens in the constructor, so the task must be built on the UI thread.
     */
    private class MyTask extends AsyncTask<String, String, String> {

        private AlertDialog.Builder builder;
        private DeviceOrder mOrder;
        private LoadingDialog mDialog;


        public MyTask(DeviceOrder order, AlertDialog.Builder builder) {
            mOrder = order;
            this.builder = builder;
            NetworkUtil networkUtil = new NetworkUtil();
            networkUtil.checkNetworkState(mContext);

            if (mDialog == null) {
                mDialog = new LoadingDialog(mContext);
            }
            mDialog.show();
        }


        @Override
        protected String doInBackground(String... params) {
            try {

                String json = mHttpUtil.executeVolley("get", "order/getlist?terid=" + MyApplication.terId +
                        "&account=" + MyApplication.userName + "&password=" +
                        Md5Utils.encode(MyApplication.passWord), null);

                // The reply must be a top-level JSON array; a null reply, a parse error or a
                // missing key returns null, which leads to a toast.
                JSONArray jsonArray = new JSONArray(json);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    DeviceOrder deviceOrder = new DeviceOrder();
                    deviceOrder.Description = obj.getString("Description");
                    deviceOrder.OrderValue = obj.getString("OrderValue");

                    // Matching is by Description, so when several entries match, the last one
                    // wins.
                    if (deviceOrder.Description.equals(mOrder.Description)) {
                        mOrder.OrderValue = deviceOrder.OrderValue;
                    }
                }


                return "ok";
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {

            mDialog.dismiss();

            if (result == null) {
                MyToast.makeText(mContext.getResources().getString(R.string.disconnectnet));
            } else if (result.equals("ok")) {
                // An empty refreshed value keeps the message set in addRequestListener.
                if (!TextUtils.isEmpty(mOrder.OrderValue)) {
                    builder.setMessage(tagValueRegu(mOrder.OrderValue));
                }
            }
            // Shown on both outcomes, so a query dialog always appears, keeping the cached message
            // if the refresh failed.
            builder.show();
        }
    }

    /**
     * Removes every "VK", e.g. "VK1072" gives "1072"; the result is still a String.
     */
    public static String paserOrderCodeToInt(String longString) {
        return longString.replace("VK", "");
    }

    /**
     * Adds the "VK" prefix back, e.g. "1072" gives "VK1072".
     */
    public static String paserOrderCodeToString(String shortString) {
        return "VK" + shortString;
    }

    /**
     * Turns each carriage return into CR LF so dialogs break lines, e.g. "a\rb" becomes "a\r\nb".
     */
    public String tagValueRegu(String valueStr) {
        return valueStr.replace("\r", "\r\n");
    }

    /**
     * Posts one order; mV is the view that triggered it, or null, and decides how the reply is
     * applied back.
     */
    private class MyAsTask extends AsyncTask<String, String, String> {
        private LoadingDialog mDialog;
        private DeviceOrder mOrder;
        private View mV;
        private int mType;
        private String mUrl;

        public MyAsTask(DeviceOrder order, int type, View v) {

            mOrder = order;
            mType = type;
            mV = v;

            NetworkUtil networkUtil = new NetworkUtil();
            networkUtil.checkNetworkState(mContext);
            // Set on the constructing thread before execute, so the flag is already true when the
            // caller continues.
            isRunningAsyncTask = true;

            if (mDialog == null) {
                mDialog = new LoadingDialog(mContext);
            }
            mDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            JSONObject jsonObj = new JSONObject();
            try {

                // orderValue comes from NewValue; org.json drops a key whose value is null, so
                // orders that never set NewValue go without it.
                jsonObj.put("terId", MyApplication.terId);// 设备id
                jsonObj.put("orderCode", mOrder.OrderCode);
                jsonObj.put("orderValue", mOrder.NewValue);
                jsonObj.put("account", MyApplication.userName); // 当前登录用户
                jsonObj.put("password", Md5Utils.encode(MyApplication.passWord)); // 当前登录用户密码
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Codes 1072, 1081 and 1087, with or without "VK", go to sendorder/postspec; all
            // others go to sendorder/post.
            if (paserOrderCodeToInt(mOrder.OrderCode).equals("1072")
                    || paserOrderCodeToInt(mOrder.OrderCode).equals("1081")
                    || paserOrderCodeToInt(mOrder.OrderCode).equals("1087")
                    ) {
                mUrl = "sendorder/postspec";
            } else {
                mUrl = "sendorder/post";
            }
            // Returns the raw reply string for onPostExecute to interpret.
            return mHttpUtil.executeVolley("post", mUrl, jsonObj);
        }


        @Override
        protected void onPostExecute(String json) {

            try {
                // A null reply is reported as a lost connection and nothing else is updated.
                if (json == null) {
                    MyToast.makeText(mContext.getResources().getString(R.string.disconnectnet));
                } else {


                    // json解析结果
                    Gson gson = new Gson();
                    // Malformed JSON throws, and an empty reply gives null so the Msg access
                    // throws; both land in the catch, leaving the view and home list untouched.
                    OrderResult sendOrderResult = gson.fromJson(json, OrderResult.class);
                    // 直接按照返回信息提示
                    MyToast.makeText(sendOrderResult.Msg);

                    if (mV != null) {

                        // How the reply is applied depends on the view's type; views of other
                        // types get no update.
                        if (mV instanceof CheckBox) {
                            CheckBox checkBox = (CheckBox) mV;
                            // On success the checked state becomes OrderValue "1" or "0"; on
                            // failure the box is flipped back to undo the user's toggle.
                            if (sendOrderResult.IsSuccess) {
                                if (checkBox.isChecked()) {
                                    mOrder.OrderValue = "1";
                                } else {
                                    mOrder.OrderValue = "0";
                                }
                            } else {
                                if (!checkBox.isChecked()) {
                                    checkBox.setChecked(true);
                                } else {
                                    checkBox.setChecked(false);
                                }
                            }

                        } else if (mV instanceof EditText) {
                            EditText editText = (EditText) mV;
                            if (sendOrderResult.IsSuccess) {
                                // Success takes the text now in the box as OrderValue.
                                mOrder.OrderValue = editText.getText().toString();
                            }
                        } else if (mV instanceof RadioButton) {
                            // Success commits NewValue, the string the tracking form built.
                            if (sendOrderResult.IsSuccess) {
                                mOrder.OrderValue = mOrder.NewValue;
                            }

                        } else if (mV instanceof ImageMoreCircle) {

                            // Success flips the value: "0" becomes "1" and anything else becomes
                            // "0", then the device list is redrawn.
                            if (sendOrderResult.IsSuccess) {
                                if (mOrder.OrderValue.equals("0")) {
                                    mOrder.OrderValue = "1";
                                } else {
                                    mOrder.OrderValue = "0";
                                }
                                mMainDeviceManagerFragment.refreshListView();
                            }

                        }
                    }


                    // 添加到首页列表
                    HomeIcon homeIcon = new HomeIcon();
                    // Every parsed reply, success or not, records the order in the home list.
                    homeIcon.setTypeID(mType);
                    homeIcon.setOrder(mOrder);
                    MyApplication.addHomeList(homeIcon, false);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // 进度条控制
            if (mDialog != null) {
                mDialog.dismiss();
            }

            // Cleared last, after every path above, including a caught exception.
            isRunningAsyncTask = false;
        }
    }
}
