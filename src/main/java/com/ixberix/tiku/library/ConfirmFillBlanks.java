/*
 * Groups the pieces of one fill-in-the-blank or short-answer entry with its question: a text view
 * that shows the user's answer, an edit field where the answer is typed, a confirm button view and
 * the Question itself.
 */
package com.ixberix.tiku.library;

import android.widget.EditText;
import android.widget.TextView;

import java.io.Serializable;

/**
 * (填空题/简答题)确认得到答案的模型
 * Model of the access to answers
 */
public class ConfirmFillBlanks implements Serializable {

	private static final long serialVersionUID = 1L;
	// 显示填空题用户答案
	private TextView mShowUserAnswerTextView;
	// 得到填空题用户答案
	private EditText mGetUserAnswerEditView;
	// 确定按钮
	private TextView mConfirmTextView;
	// 题目对象
	private Question mQuestion;

	/**
	 * The confirm view and the question are assigned in the opposite order to the parameters, but
	 * each one still reaches its matching field.
	 */
	public ConfirmFillBlanks(TextView mShowUserAnswerTextView,
			EditText mGetUserAnswerEditView, TextView confirmTextView,
			Question question) {
		super();
		this.mShowUserAnswerTextView = mShowUserAnswerTextView;
		this.mGetUserAnswerEditView = mGetUserAnswerEditView;
		this.mQuestion = question;
		this.mConfirmTextView = confirmTextView;
	}

	public TextView getConfirmTextView() {
		return mConfirmTextView;
	}

	public TextView getmShowUserAnswerTextView() {
		return mShowUserAnswerTextView;
	}

	public EditText getmGetUserAnswerEditView() {
		return mGetUserAnswerEditView;
	}

	/**
	 * Returns the same Question instance that was passed in, so an answer set on it is seen by
	 * every other holder of that instance.
	 */
	public Question getQuestion() {
		return mQuestion;
	}
}
