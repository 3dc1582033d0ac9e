/*
 * Provides an abstract base activity with helpers for its subclasses: one progress dialog at a
 * time, toasts, a one-button alert, showing and hiding the soft keyboard, and a short vibration.
 * It also hides the keyboard whenever the activity pauses. It closes itself when a child activity
 * returns result code 256.
 */
package com.zalvotec.zxing.zxing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public abstract class BaseActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		hideInputMethod();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing 256 back up and finishing lets a chain of activities, each started for result,
		// close one after another when the deepest one returns 256.
		if (resultCode == 256) {
			setResult(256);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * At most one progress dialog is tracked: showProgess replaces it and dismissProgress clears
	 * it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * 加载中Progress
	 * 
	 * @param title
	 * @param message
	 */
	protected void showProgess(String title, String message) {
		// Any dialog already showing is dismissed first, so a null message closes the current
		// dialog without opening a new one. In that case the field still refers to the closed
		// dialog.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (message == null)
			return;
		progressDialog = new ProgressDialog(this);
		if (title != null)
			progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		// Cancelable, so the user can close it with back; dismissProgress still works afterwards.
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	/**
	 * 隐藏Progress
	 */
	protected void dismissProgress() {
		if (progressDialog == null)
			return;
		progressDialog.dismiss();
		// Cleared so a second call returns at the null check.
		progressDialog = null;
	}

	/**
	 * 显示Toast消息
	 * 
	 * @param message
	 */
	protected void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * 显示Alert对话框
	 * 
	 * @param title
	 *            标题
	 * @param message
	 *            内容
	 */
	protected void showAlert(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * 显示输入法
	 */
	protected void showInputMethod(View editText) {
		editText.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(editText, 0);
	}

	/**
	 * 显示输入法
	 */
	protected void showInputMethod(Context context, View editText) {
		editText.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) editText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the keyboard instead of requesting it, so if the keyboard is already showing
		// this call can hide it.
		inputMethodManager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 隐藏输入法 使得界面其他地方触屏的时候隐藏掉输入法软键盘.
	 */
	protected void hideInputMethod() {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs the window token of a focused view, so with nothing focused the call does
		// nothing.
		if (inputMethodManager != null && this.getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	protected void onVibrator() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator == null) {
			// Falls back to the application context's vibrator service when the activity's lookup
			// returns null.
			vibrator = (Vibrator) getApplicationContext().getSystemService(
					Context.VIBRATOR_SERVICE);
		}
		vibrator.vibrate(100); // vibrate for 100 millisenconds
	}
}
