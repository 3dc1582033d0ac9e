/*
 * First registration step: reads a phone number and enables next only while the field has any
 * text. Next rejects an empty field or a number that fails the phone pattern, then advances the
 * hosting activity. If slot 1 of the activity's fragment array holds a RegistPasswordFragment, the
 * number is written into its mPhone.
 */
package com.telvovex.posonline.kashangke.view.register.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.R;
import com.telvovex.posonline.kashangke.custom.MyToast;
import com.telvovex.posonline.kashangke.util.DensityUtil;
import com.telvovex.posonline.kashangke.util.Tools;
import com.telvovex.posonline.kashangke.view.register.RegistFragmentActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册第一步：输入手机号，点击下一步后交给密码页面
 */


public class RegistPhoneFragment extends Fragment {
    private View view;
    private Button nextBu;
    /**
     * Phone number input that drives both the button state and the value passed to the next step.
     */
    private EditText tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_regist_phone_fragment, null);
        initView();
        initListen();
        // Next starts disabled, because the field is empty when the view is created.
        setButtonDisabled();
        return view;
    }

    private void setButtonDisabled() {
        nextBu.setEnabled(false);
        nextBu.setBackgroundResource(R.drawable.login_loginbtn_press);
    }

    private void setButtonEnabled() {
        nextBu.setBackgroundResource(R.drawable.login_loginbtn);
        nextBu.setEnabled(true);
    }

    private void initView() {
        RelativeLayout title = (RelativeLayout) view.findViewById(R.id.head);
        //<4.4版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
            params.height = DensityUtil.dip2px(getActivity(), 48);
            title.setLayoutParams(params);
        }
        nextBu = ((Button) view.findViewById(R.id.next_bu));
        tv = ((EditText) view.findViewById(R.id.regist_phone_number));
        // The header is configured here during view creation, and its back action closes the whole
        // activity.
        view.findViewById(R.id.tv_clear).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.shoujihao_hint);
        view.findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void initListen() {
        nextBu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防止快速重复点击
                if (Tools.isFastClick()) {
                    return;
                }
                String phoneNum = tv.getText().toString();
                // Accepts an optional "+", digits, and at most one hyphen or space followed by
                // more digits: "138 0000" passes and "abc" fails. No length limit applies on this
                // screen.
                Pattern regPhone = Pattern.compile("^\\+?\\d+([- ]?\\d+)?$");
                Matcher regMacPhone = regPhone.matcher(phoneNum);
                // The empty case gets its own message, though the disabled button normally
                // prevents it.
                if (TextUtils.isEmpty(phoneNum)) {
                    MyToast.makeText(R.string.notnull);
                    return;
                }
                if (!regMacPhone.matches()) {
                    MyToast.makeText(R.string.format_error_text);
                    return;
                }
                ((RegistFragmentActivity) getActivity()).nextFragment();
                if (((RegistFragmentActivity) getActivity()).mFragments[1] instanceof RegistPasswordFragment) {
                    RegistPasswordFragment nextFragment = ((RegistPasswordFragment)((RegistFragmentActivity) getActivity()).mFragments[1]);
                    nextFragment.mPhone = phoneNum;
                }
            }
        });
        tv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Enabled by length alone, so a field of only spaces still enables the button and
                // is left for the pattern check to reject.
                if (s.length() > 0) {
                    setButtonEnabled();
                } else {
                    setButtonDisabled();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
