/*
 * Grid adapter for subjects: each cell shows the name and question count of the subject at its
 * position in SetBaseAdapter's list, and recycled cells are reused through a ViewHolder stored as
 * the view's tag.
 */
package com.ixberix.tiku.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.Subject;

/**
 * 选择专业的表格：每格显示专业名称和题目数
 */
public class ChooseSubjectAdapter extends SetBaseAdapter<Subject> {

	private Context mContext;

	public ChooseSubjectAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent means the item root's layout parameters are not applied
			// against the grid.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_subject_item, null);
			viewHolder.subjectName = (TextView) convertView.findViewById(R.id.subjectName);
			viewHolder.questionNumber = (TextView) convertView.findViewById(R.id.questionNumber);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Subject subject = getItem(position);
		viewHolder.subjectName.setText(subject.getSubjectName());
		viewHolder.questionNumber.setText(subject.getSubjectQuestionTotal());
		return convertView;
	}

	/**
	 * Kept in the view's tag so findViewById runs only when a cell is first inflated.
	 */
	public class ViewHolder {
		public TextView subjectName;
		public TextView questionNumber; // 题目数
	}
}
