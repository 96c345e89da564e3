/*
 * Binds exercise history records to list rows showing a title, a time and a set of action buttons
 * that depends on whether the exercise is finished. Rows are recycled through a ViewHolder. The
 * row whose position equals MyExerciseActivity.selected gets a red title.
 */
package com.ixberix.tiku.library.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixberix.tiku.library.ExerciseHistory;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.activity.MyExerciseActivity;

/**
 * Exercise history list. All four buttons share one click listener, and each button's tag carries
 * the row's ExerciseHistory so the listener can tell which record was clicked.
 */
public class MyExerciseHistoryAdapter extends SetBaseAdapter<ExerciseHistory> {
	private View.OnClickListener mBtnClick;
	private Context mContext = null;

	public MyExerciseHistoryAdapter(Context context, View.OnClickListener adapterClick) {
		this.mContext = context;
		mBtnClick = adapterClick;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Listeners are attached only when a row is first inflated, because every button uses the
		// same listener and only the tags change between records.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_exercise_history, null);
			viewHolder.mTvTitle = (TextView) convertView.findViewById(R.id.mTvTitle);
			viewHolder.mTvTime = (TextView) convertView.findViewById(R.id.mTvTime);
			viewHolder.mTvIsFinish = (TextView) convertView.findViewById(R.id.mTvIsFinish);

			viewHolder.mBtnCheckAnalysis = (Button) convertView.findViewById(R.id.mBtnCheckAnalysis);
			viewHolder.mBtnCheckAnalysis.setOnClickListener(mBtnClick);
			viewHolder.mBtnCheckReport = (Button) convertView.findViewById(R.id.mBtnCheckReport);
			viewHolder.mBtnCheckReport.setOnClickListener(mBtnClick);
			viewHolder.mBtnOnceAgain = (Button) convertView.findViewById(R.id.mBtnOnceAgain);
			viewHolder.mBtnOnceAgain.setOnClickListener(mBtnClick);
			viewHolder.mBtnContinue = (Button) convertView.findViewById(R.id.mBtnContinue);
			viewHolder.mBtnContinue.setOnClickListener(mBtnClick);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ExerciseHistory eh = getItem(position);
		if (eh != null) {
			// The tags are reset on every bind, so a recycled button always points at the record
			// now shown in its row.
			viewHolder.mBtnCheckAnalysis.setTag(eh);
			viewHolder.mBtnCheckReport.setTag(eh);
			viewHolder.mBtnOnceAgain.setTag(eh);
			viewHolder.mBtnContinue.setTag(eh);

			// Status "0" shows the unfinished label and the continue button; any other status
			// shows the analysis, report and retry buttons. Both branches set all five views,
			// because a recycled row may still be showing the other state.
			if (eh.getStatus().equals("0")) {
				viewHolder.mBtnCheckAnalysis.setVisibility(View.GONE);
				viewHolder.mBtnCheckReport.setVisibility(View.GONE);
				viewHolder.mBtnOnceAgain.setVisibility(View.GONE);
				viewHolder.mTvIsFinish.setVisibility(View.VISIBLE);
				viewHolder.mBtnContinue.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mBtnCheckAnalysis.setVisibility(View.VISIBLE);
				viewHolder.mBtnCheckReport.setVisibility(View.VISIBLE);
				viewHolder.mBtnOnceAgain.setVisibility(View.VISIBLE);
				viewHolder.mTvIsFinish.setVisibility(View.GONE);
				viewHolder.mBtnContinue.setVisibility(View.GONE);
			}

			viewHolder.mTvTitle.setText(eh.getTitle());
			viewHolder.mTvTime.setText(eh.getSubTime());
			// Only the row at MyExerciseActivity.selected is red. Every other row is reset to
			// black, so a recycled row does not keep an old highlight.
			if (MyExerciseActivity.selected == position) {
				viewHolder.mTvTitle.setTextColor(Color.RED);
			} else {
				viewHolder.mTvTitle.setTextColor(Color.BLACK);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView mTvTitle;
		private TextView mTvTime;
		private TextView mTvIsFinish;
		private Button mBtnCheckAnalysis;
		private Button mBtnCheckReport;
		private Button mBtnOnceAgain;
		private Button mBtnContinue;
	}
}
