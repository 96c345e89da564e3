/*
 * Draws a question's options as buttons and records the user's choice back into the Question. For
 * single-choice and true/false questions, a click stores one answer, resets the previously chosen
 * button, and moves the pager to the next question. On the last question it can expand the answer
 * sheet card instead. For multiple-choice questions, a click toggles the option in the question's
 * shared multipleOptionsMap and rebuilds the stored answer from the map. Every click ends by
 * refreshing AnswerSheetActivity.mAnswerSheetCardAdapter.
 */
package com.ixberix.tiku.library.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixberix.tiku.library.Const;
import com.ixberix.tiku.library.Option;
import com.ixberix.tiku.library.Question;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.activity.AnswerSheetActivity;
import com.ixberix.utils.AnimationUtils;
import com.ixberix.utils.TimerUtils;

import java.util.Arrays;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class OptionsAdapter extends SetBaseAdapter<Option> {
	private int mQuestionTotal;
	private int mQuesType = 0;
	private Context mContext = null;
	private Question mQuestion;
	/**
	 * option and optionMap are overwritten on each getView call. optionMap is always the fixed
	 * question's multipleOptionsMap, so the click listener sees the same map.
	 */
	private Option option;
	private Map<String, Option> optionMap;

	public OptionsAdapter(Context context, int questionType, Question question, int questionTotal) {
		this.mContext = context;
		this.mQuesType = questionType;
		this.mQuestion = question;
		mQuestionTotal = questionTotal;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.option_item, null);
			viewHolder.optionsView = (Button) convertView.findViewById(R.id.optionsView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		option = getItem(position);
		optionMap = mQuestion.multipleOptionsMap;
		viewHolder.optionsView.setText(option.getmOptionName());

		switch (mQuesType) {
			case Const.QT_SINGLE: {
				String optionStr = mQuestion.getmUserAnswer();
				Option userSingleOption = mQuestion.getmUserOption();
				// When the stored answer names this option, this row's button is registered as the
				// user's single option, so a later click on another option can reset this button's
				// style.
				if(mQuestion.getmUserAnswer().equals(option.getmOptionName()) ){
					Option lastOption = new Option(viewHolder.optionsView, mQuestion.getmUserAnswer(), null);
					mQuestion.setmUserSingleOption(lastOption);
				}
				// The option is drawn as selected if the previously stored single option has the
				// same name, or if the stored answer string equals the button's text.
				if ((userSingleOption != null && userSingleOption.getmOptionName().equals(option.getmOptionName())) || optionStr.equals(viewHolder.optionsView.getText())) {
					viewHolder.optionsView.setBackgroundResource(R.drawable.options_selected);
					viewHolder.optionsView.setTextColor(Color.WHITE);
				} else {
					viewHolder.optionsView.setTextColor(Color.GRAY);
					viewHolder.optionsView.setBackgroundResource(R.drawable.btn_style_option);
				}
			}
			break;
			case Const.QT_MULTIPLE: {
				if (optionMap != null && optionMap.size() > 0) {
					viewHolder.optionsView.setBackgroundResource(R.drawable.options_multiple_choice_normal);
					viewHolder.optionsView.setTextColor(Color.GRAY);
					for (String s : optionMap.keySet()) {
						if (s.equals(option.getmOptionName())) {
							viewHolder.optionsView.setBackgroundResource(R.drawable.options_multiple_choice_press);
							viewHolder.optionsView.setTextColor(Color.WHITE);
						}
					}

				} else {
					String answerStr = mQuestion.getmUserAnswer();
					// Contains-matching works for answers like "A,C". The saved answer's options all
					// go into the shared map, so a later click keeps them.
					for (int i = 0; i < getCount(); i++) {
						Option saved = getItem(i);
						if (answerStr.contains(saved.getmOptionName())) {
							optionMap.put(saved.getmOptionName(), saved);
						}
					}
					if (answerStr.contains(option.getmOptionName())) {
						viewHolder.optionsView.setBackgroundResource(R.drawable.options_multiple_choice_press);
						viewHolder.optionsView.setTextColor(Color.WHITE);
					} else {
						viewHolder.optionsView.setBackgroundResource(R.drawable.options_multiple_choice_normal);
						viewHolder.optionsView.setTextColor(Color.GRAY);
					}
				}
			}
			break;
			case Const.QT_JUDGE: {
				// True/false options are stored as digits: "√" maps to "1" and any other name maps
				// to "0". That digit is compared with the stored answer.
				String optionNameId = "0";
				if (option.getmOptionName().equals("√"))
					optionNameId = "1";
				String userOption = mQuestion.getmUserAnswer();
				if (userOption != null && userOption.equals(optionNameId)) {
					viewHolder.optionsView.setBackgroundResource(R.drawable.options_selected);
					viewHolder.optionsView.setTextColor(Color.WHITE);
				} else {
					viewHolder.optionsView.setTextColor(Color.GRAY);
					viewHolder.optionsView.setBackgroundResource(R.drawable.btn_style_option);
				}
			}
			break;
		}

		// The button is its own tag. The listener casts the tag to TextView, which Button extends,
		// to set the text color and to build the Option.
		viewHolder.optionsView.setTag(viewHolder.optionsView);
		viewHolder.optionsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String optionText = "";
				if (mQuesType == Const.QT_SINGLE || mQuesType == Const.QT_JUDGE) {
					Option lastOption = mQuestion.getmUserOption();
					if (mQuestion.getmQuestionType().equals("3")) {
						Button optionBtn = (Button) v;
						if (optionBtn.getText().equals("X"))
							optionText = "0";
						else
							optionText = "1";
					} else
						optionText = "" + (char) (position + 65);
					// The previously chosen option's button goes back to the normal style before
					// the new one is highlighted.
					if (lastOption != null) {
						lastOption.getmOptionView().setBackgroundResource(R.drawable.btn_style_option);
						((Button) lastOption.getmOptionView()).setTextColor(Color.GRAY);
					}
					v.setBackgroundResource(R.drawable.options_selected);
					((TextView) v.getTag()).setTextColor(Color.WHITE);
					mQuestion.setmUserAnswer(optionText + "");
					Option userOption = new Option(v, optionText, (TextView) v.getTag());
					mQuestion.setmUserSingleOption(userOption);
					// Answering any question but the last moves the pager one page forward, with
					// animation.
					if (AnswerSheetActivity.mPosition < mQuestionTotal - 1)
						AnswerSheetActivity.mTabPager.setCurrentItem(AnswerSheetActivity.mPosition + 1, true);
					else if (AnswerSheetActivity.mPosition == mQuestionTotal - 1) {
						// 答题卡处于收起状态时将其展开
						if (AnswerSheetActivity.mAnswerSheetCardLayout.getTop()<0) {
							AnimationUtils.topVerticalShow(AnswerSheetActivity.mAnswerSheetCardLayout);
							TimerUtils.isUpdate=false;//禁止答题卡折叠动画UI刷新 
						}
					}
				} else {
					optionText = "" + (char) (position + 65);
					Option userOption = new Option(v, optionText, (TextView) v.getTag());
					// A click on an option already in the map removes it; otherwise it is added.
					// Either way the button's style changes to match.
					if (optionMap.containsKey(userOption.getmOptionName())) {
						v.setBackgroundResource(R.drawable.options_multiple_choice_normal);
						((TextView) v.getTag()).setTextColor(Color.GRAY);
						optionMap.remove(userOption.getmOptionName());
					} else {
						v.setBackgroundResource(R.drawable.options_multiple_choice_press);
						((TextView) v.getTag()).setTextColor(Color.WHITE);
						optionMap.put(userOption.getmOptionName(), userOption);
					}


					// The answer is rebuilt from the map keys, sorted and joined with commas. For
					// example, keys {C, A} give "CA", which sorts to "AC" and becomes "A,C". An
					// empty map gives "".
					String optionStr = "";
					for (Map.Entry<String, Option> entry : optionMap.entrySet()) {
						optionStr += entry.getKey();
					}
					char[] c = optionStr.toCharArray();
					Arrays.sort(c);
					int size = c.length;
					String userMultipleStr = "";
					if (size > 0) {
						for (int k = 0; k < size - 1; k++) {
							userMultipleStr += (c[k] + ",");
						}
						userMultipleStr += c[size - 1];
					}

					mQuestion.setmUserAnswer(userMultipleStr);
				}

				// The answer sheet is refreshed after every click so it shows the new answer.
				AnswerSheetActivity.mAnswerSheetCardAdapter.notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public Button optionsView;

		/**
		 * Gives holder users access to the question this adapter binds.
		 */
		public Question getCurrentQuestion() {
			return mQuestion;
		}
	}
}
