/*
 * Answer option for a non-subjective question: its name plus the view and text view that display
 * it. Both views are transient, so after Java serialization only optionName remains, and the views
 * come back null until setmOptionTextView supplies a new text view.
 */
package com.ixberix.tiku.library;

import android.view.View;
import android.widget.TextView;

import java.io.Serializable;

/**
 * 非主观题选项模型
 */
public class Option implements Serializable{
	private static final long serialVersionUID = 1L;
	private transient View mOptionView;
	private String optionName;
	private transient TextView mOptionTextView;
	
	
	public Option(View mOptionView, String optionName,TextView optionTextView) {
		super();
		this.mOptionView = mOptionView;
		this.optionName = optionName;
		this.mOptionTextView = optionTextView;
	}
	
	public String getmOptionName() {
		return optionName;
	}
	public View getmOptionView() {
		return mOptionView;
	}
	
	public TextView getmOptionTextView() {
		return mOptionTextView;
	}
	
	public void setmOptionTextView(TextView mOptionTextView) {
		this.mOptionTextView = mOptionTextView;
	}

}
