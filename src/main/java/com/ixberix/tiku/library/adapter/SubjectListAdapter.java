/*
 * Lists Subject items by name and marks the one whose id equals the id passed to the constructor:
 * that row's name turns blue and its chooseTextView marker is shown. Every other row gets grey
 * text with the marker gone, and rows are recycled through a ViewHolder stored in the view tag.
 */
package com.ixberix.tiku.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.Subject;

public class SubjectListAdapter extends SetBaseAdapter<Subject>{

	private Context mContext;
	private String subjectId; //已选专业id
	
	public SubjectListAdapter(Context context,String chooseSubjectId){
		this.mContext = context;
		this.subjectId = chooseSubjectId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.subject_list_item, null);
			viewHolder.subjectName = (TextView) convertView.findViewById(R.id.subjectName);
			viewHolder.chooseTextView = (TextView) convertView.findViewById(R.id.chooseTextView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Subject subject = getItem(position);
		viewHolder.subjectName.setText(subject.getSubjectName());
		// getSubjectId() must not return null here, while a null chooseSubjectId simply matches no
		// row. Both branches set the colour and the visibility because a recycled row may still
		// carry the other row's state.
		if(subject.getSubjectId().equals(subjectId)){
			viewHolder.subjectName.setTextColor(mContext.getResources()
					.getColor(R.color.button_normal_blue));
			viewHolder.chooseTextView.setVisibility(View.VISIBLE);
		}else{
			viewHolder.subjectName.setTextColor(mContext.getResources()
					.getColor(R.color.gray));
			viewHolder.chooseTextView.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public class ViewHolder
	{
		public TextView subjectName;
		public TextView chooseTextView; //已选
	}
	
}
