/*
 * Binds a list of MoldTestExam items to rows of R.layout.item_past_exam, each showing the exam
 * title, the participant total and the average score. Items come from SetBaseAdapter through
 * getItem, and rows are recycled using a ViewHolder kept in each row's tag.
 */
package com.ixberix.tiku.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixberix.tiku.library.MoldTestExam;
import com.ixberix.tiku.library.R;

public class PastExamAdapter extends SetBaseAdapter<MoldTestExam> {

	private Context mContext;

	public PastExamAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no recycled row, so one is inflated, its three text
		// views are looked up once, and they are cached in the tag so later binds skip
		// findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_past_exam, null);
			viewHolder = new ViewHolder();
			viewHolder.mPastExamTitleTextView = (TextView) convertView
					.findViewById(R.id.mPastExamTitleTextView);
			viewHolder.mPastExamPeopleTotalTextView = (TextView) convertView
					.findViewById(R.id.mPastExamPeopleTotalTextView);
			viewHolder.mAverageScoreTextView = (TextView) convertView
					.findViewById(R.id.mAverageScoreTextView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		MoldTestExam moldTest = getItem(position);
		
		viewHolder.mPastExamTitleTextView.setText(moldTest.getMoldTestTitle());
		viewHolder.mPastExamPeopleTotalTextView.setText(moldTest.getPeopleTotal());
		viewHolder.mAverageScoreTextView.setText(moldTest.getAvgScore());
		
		return convertView;
	}

	private class ViewHolder {
		private TextView mPastExamTitleTextView;
		private TextView mPastExamPeopleTotalTextView;
		private TextView mAverageScoreTextView;

	}
}
