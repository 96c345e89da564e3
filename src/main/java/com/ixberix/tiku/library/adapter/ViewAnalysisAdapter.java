/*
 * Feeds a ViewPager from a fixed list of pre-built page views and also handles taps on answer
 * options inside those pages. A tap reads the OptionsAdapter.ViewHolder from the tapped row's tag,
 * then records the choice on that holder's Question. For a single-choice question the new pick
 * replaces the previous one. Otherwise the option is toggled in multipleOptionsMap and the answer
 * string is rebuilt.
 */
package com.ixberix.tiku.library.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixberix.tiku.library.Option;
import com.ixberix.tiku.library.Question;
import com.ixberix.tiku.library.R;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ViewAnalysisAdapter extends PagerAdapter implements
		AdapterView.OnItemClickListener {

	public ArrayList<View> views;

	public ViewAnalysisAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object object) {

		collection.removeView(views.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return views.size();
	}

	/**
	 * Adds the view at this position to the pager and returns that same view as the page key,
	 * which isViewFromObject then matches by identity.
	 */
	@Override
	public Object instantiateItem(ViewGroup collection, int position) {

		((ViewPager) collection).addView(views.get(position));

		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	/**
	 * 选项card的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Option letters follow row position, so 0 gives "A" and 2 gives "C".
		String optionText = "" + (char) ('A' + position);

		OptionsAdapter.ViewHolder viewHolder = (OptionsAdapter.ViewHolder) view.getTag();

		Question currentQuestion = viewHolder.getCurrentQuestion();

		Option userOption = new Option(viewHolder.optionsView,
				optionText, viewHolder.optionsView);

		// Type "1" is handled as single choice, and every other type as multiple choice.
		if (currentQuestion.getmQuestionType().equals("1")) {

			Option lastOption = currentQuestion.getmUserOption();

			// Restores the previously chosen option's normal look before marking the new one. The
			// value is null on the first pick.
			if (lastOption != null) {
				lastOption.getmOptionView().setBackgroundResource(
						R.drawable.options_normal);
				lastOption.getmOptionTextView().setTextColor(Color.GRAY);
			}

			currentQuestion.setmUserAnswer("" + optionText);

			viewHolder.optionsView
					.setBackgroundResource(R.drawable.options_selected);

			viewHolder.optionsView.setTextColor(Color.WHITE);

			currentQuestion.setmUserSingleOption(userOption);
		} else {

			// Tapping an option that is already chosen removes it, and tapping an unchosen one
			// adds it.
			if (currentQuestion.multipleOptionsMap.containsKey(userOption
					.getmOptionName())) {
				viewHolder.optionsView
						.setBackgroundResource(R.drawable.options_multiple_choice_normal);
				viewHolder.optionsView.setTextColor(Color.GRAY);
				currentQuestion.multipleOptionsMap.remove(userOption
						.getmOptionName());

			} else {
				viewHolder.optionsView
						.setBackgroundResource(R.drawable.options_multiple_choice_press);
				viewHolder.optionsView.setTextColor(Color.WHITE);

				currentQuestion.multipleOptionsMap.put(
						userOption.getmOptionName(), userOption);
			}

			// 将所有选择的答案以逗号拼接
			StringBuffer multipleOptionsValue = new StringBuffer();
			// Every key gets a trailing comma, so picking A and C gives "A,C," in the map's
			// iteration order, and an empty map gives "".
			for (Map.Entry<String, Option> entry : currentQuestion.multipleOptionsMap
					.entrySet()) {
				multipleOptionsValue.append(entry.getKey() + ",");
			}

			currentQuestion.setmUserAnswer("" + multipleOptionsValue);
		}
	}
}
