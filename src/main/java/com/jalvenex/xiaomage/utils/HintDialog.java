/*
 * Wraps an AlertDialog.Builder holding the message and cancelable flag; show and setContentView go
 * to the builder.
 */
package com.jalvenex.xiaomage.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class HintDialog extends Dialog {

	private AlertDialog.Builder mBuilder;

	public HintDialog(Context context, boolean cancelable, String msg) {
		super(context);
		mBuilder = new AlertDialog.Builder(context);
		mBuilder
		.setMessage(msg)
		.setCancelable(cancelable)
				.create();
	}

	@Override
	public void show() {
		// Each call builds and shows a new AlertDialog; this object's own window stays hidden.
		mBuilder.show();
	}

	@Override
	@SuppressLint("NewApi")
	public void setContentView(int layoutResID) {
		mBuilder.setView(layoutResID);
	}
}
