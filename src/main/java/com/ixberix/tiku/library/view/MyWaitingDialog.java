/*
 * Progress dialog created with the app's dialog style whose onCreate replaces the default content
 * with the dialog_wating layout.
 */
package com.ixberix.tiku.library.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.ixberix.tiku.library.R;

/**
 * 加载中的进度框
 */
public class MyWaitingDialog extends ProgressDialog {

	public MyWaitingDialog(Context context) {
		super(context, R.style.dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wating);
	}
}
