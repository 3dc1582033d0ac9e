/*
 * Shows a notice that cannot be cancelled, with a title, an authentication-failed message and a
 * confirm button. Pressing confirm calls MainMainFragment.exitAccount on the current main activity
 * if one is recorded, then closes the dialog. The constructor inflates the layout into an internal
 * AlertDialog.Builder and wires up the button. show() then displays the dialog that builder
 * creates, not this instance.
 */
package com.telvovex.posonline.kashangke;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.view.mainytmb.main.MainMainFragment;

public class DialogLoginActivity extends AlertDialog {

    private AlertDialog dialog;
    private Builder builder;
    private Context context;
    private TextView tv_dialog;
    private TextView tv_title;
    private TextView tv_text;

    public DialogLoginActivity(Context context) {
        super(context);
        this.context = context;
        builder = new Builder(context);
        // initView must run first because it assigns tv_dialog, which initListener attaches the
        // click handler to.
        initView();
        initListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        View view = View.inflate(context, R.layout.activity_dialog, null);
        builder.setView(view);
        tv_dialog = (TextView) view.findViewById(R.id.tv_dialog);

        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_text = (TextView) view.findViewById(R.id.tv_text);

        tv_title.setText(R.string.safetips);
        tv_text.setText(R.string.authentication_failed);
        tv_dialog.setText(R.string.confirm);
    }

    private void initListener() {
        tv_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.currentMainActivity != null) {
                    MainMainFragment.exitAccount(MyApplication.currentMainActivity);
                }
                // the visible dialog is the one created by the builder
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Dismisses this instance as well, since the on-screen dialog is the one show()
                // stored in dialog.
                dismiss();
            }
        });
    }

    public void show() {
        // Keeps the builder's dialog so the click handler can dismiss it; before show() it is
        // null.
        dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for back without calling super skips this dialog's default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


}
