/*
 * Shows a confirm dialog built from a fixed layout: the constructor stores the title, button
 * labels, a confirm callback and whether cancel is shown, and onCreate applies them once the views
 * exist. OK runs the callback and then dismisses; cancel only dismisses.
 */
package com.ixberix.tiku.library.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixberix.tiku.library.R;

public class MyDialog extends Dialog {
	/**
	 * Public but null until onCreate has run, so callers must wait until the dialog is shown
	 * before touching it.
	 */
	public Button dialog_button_cancel;
	private TextView mTvTitle;
	private Button dialog_button_ok;
	private OnConfirmClickListener onConfirmClickListener;
	private String okStr;
	private String cancelStr;
	private String title;
	boolean isShowCancelBtn;
	/**
	 * Leaves the callback, labels and title null and isShowCancelBtn false, so OK only dismisses,
	 * the cancel button is hidden and the title text is cleared.
	 */
	public MyDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyDialog(Context context, int theme,
			OnConfirmClickListener onConfirmClickListener, String okStr,
			String cancelStr, String title ,boolean isShowCancelBtn) {
		super(context, theme);
		this.context = context;
		this.onConfirmClickListener = onConfirmClickListener;
		this.cancelStr = cancelStr;
		this.title = title;
		this.okStr = okStr;
		this.isShowCancelBtn = isShowCancelBtn;
	}

	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		dialog_button_ok = (Button) findViewById(R.id.dialog_button_ok);
		dialog_button_ok.setOnClickListener(confirmClickListener);
		// A null label keeps the text given in the layout.
		if (okStr != null) {
			dialog_button_ok.setText(okStr);
		}
		dialog_button_cancel = (Button) findViewById(R.id.dialog_button_cancel);
		dialog_button_cancel.setOnClickListener(cancelClickListener);
		mTvTitle = (TextView) findViewById(R.id.mTvTitleDia);
		if(mTvTitle != null)
			mTvTitle.setText(title);
		if (cancelStr != null) {
			dialog_button_cancel.setText(cancelStr);
		}
		if (!isShowCancelBtn) {
			dialog_button_cancel.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	// 定义确认按键监听
	private android.view.View.OnClickListener confirmClickListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			// The callback runs before dismiss, while the dialog is still showing.
			if (onConfirmClickListener != null)
				onConfirmClickListener.confirm();
			dismiss();
		}
	};

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
	}

	// 定义确认按键监听接口
	public interface OnConfirmClickListener {
		public void confirm();
	}

}
