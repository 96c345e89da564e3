/*
 * List adapter for recommended courses: each row shows the course image, name and teacher from
 * SetBaseAdapter's list, and recycled rows are reused through a ViewHolder stored as the view's
 * tag.
 */
package com.ixberix.tiku.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.RecommendCourse;

/**
 * 推荐课程：图片、课程名和老师
 */
public class RecommendCourseAdapter extends SetBaseAdapter<RecommendCourse> {

	private Context mContext;

	public RecommendCourseAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent means the item root's layout parameters are not applied
			// against the list.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mycourselist_adapter, null);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.mycourse_adapter_bigImg);
			viewHolder.courseName = (TextView) convertView.findViewById(R.id.mycourse_adapter_courseName);
			viewHolder.teacherName = (TextView) convertView.findViewById(R.id.mycourse_adapter_tecName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		RecommendCourse course = getItem(position);
		// Setting the image in both branches also replaces any bitmap left in a recycled row;
		// courses without a bitmap show the default picture.
		if (course.getmImg() != null) {
			viewHolder.img.setImageBitmap(course.getmImg());
		} else {
			viewHolder.img.setImageResource(R.drawable.defaultpic);
		}
		viewHolder.courseName.setText(course.getmName());
		viewHolder.teacherName.setText(course.getmTeacherName());
		return convertView;
	}

	public class ViewHolder {
		public ImageView img;
		public TextView courseName;
		public TextView teacherName;
	}
}
