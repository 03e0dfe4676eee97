/*
 * Builds the loading dialog through createDialog, which applies the style and the layout. onStart
 * looks up the layout's views, and so does setMessage, so both need that content.
 */
package com.garrivik.wangxing;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Loading dialog: a turning loading image above a message line.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 显示时启动加载动画
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		// The cast needs the layout's loading image to be an AnimationDrawable; it is restarted
		// every time the dialog is shown.
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
		animationDrawable.start();
	}

	/**
	 * 设置提示文字，对话框显示中也可更新
	 */
	public CustomProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		tvMsg.setText(strMessage);
		return this;
	}
}
