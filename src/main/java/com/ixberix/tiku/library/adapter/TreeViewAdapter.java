/*
 * Shows a three-level tree of knowledge points. Each top-level PointNode is a group row with a
 * checkbox, a title and a finished/total count. Its one child is a whole nested
 * ExpandableListView, driven by ItemTreeViewAdapter, for the node's second and third levels.
 * Nested list heights are set by hand from itemHeight, which getGroupView measures from the first
 * group row. Check state lives in ChoosePointNodeActivity.listPointNode, and ticking a group
 * cascades to its lower levels and recomputes the activity's selectAll box.
 */
package com.ixberix.tiku.library.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixberix.tiku.library.PointNode;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.activity.ChoosePointNodeActivity;

import java.util.ArrayList;
import java.util.List;

public class TreeViewAdapter extends BaseExpandableListAdapter {

	private Context parentContext;
	private List<PointNode> treeNodes = new ArrayList<PointNode>();
	/**
	 * Left padding in pixels given to each nested list, so its rows sit indented under the group
	 * row.
	 */
	public static final int PADDING_LEFT = 40;
	/**
	 * Index of the expanded entry inside a nested list, or -1 for none. It is static, so one value
	 * is shared by every nested list and adapter instance and is reapplied whenever a nested list
	 * is rebuilt.
	 */
	public static int selected = -1;
	/**
	 * Group index whose arrow uses R.drawable.point_horizontal; -1 matches no group.
	 */
	public static int expandedGroup = -1;
	/**
	 * Height of one row in pixels. It stays 0 until getGroupView measures a group row, and every
	 * nested list height is a multiple of it.
	 */
	public int itemHeight = 0;

	public TreeViewAdapter(Context context, List<PointNode> treeNodes) {

		parentContext = context;
		this.treeNodes = treeNodes;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).getmNodeList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child, the nested list built in getChildView, which holds all
		// of that group's sub-nodes.
		return 1;

	}

	/**
	 * Sizes the nested list to exactly count rows of itemHeight each, for example 3 rows at 60 px
	 * gives 180 px.
	 */
	public ExpandableListView getExpandableListView(int count) {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * count);
		ExpandableListView superTreeView = new ExpandableListView(parentContext);
		superTreeView.setLayoutParams(lp);
		superTreeView.setVerticalScrollBarEnabled(false);
		superTreeView.setGroupIndicator(null);
		// 将ExpandableListView的内置的间隔线去掉
		superTreeView.setDivider(null);
		// 将ExpandableListView的选择背景设为透明
		superTreeView.setSelector(new ColorDrawable(parentContext.getResources().getColor(android.R.color.transparent)));
		// 设置缓冲区背景
		superTreeView.setCacheColorHint(0);

		return superTreeView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// A new nested list and adapter are built on every call, and convertView is ignored.
		final PointNode treeNode = (PointNode) getGroup(groupPosition);

		final int count = treeNode.getmNodeList().size();

		final ExpandableListView treeView = getExpandableListView(count);
		final ItemTreeViewAdapter treeViewAdapter = new ItemTreeViewAdapter(
				parentContext, treeNode, groupPosition);
		treeView.setAdapter(treeViewAdapter);

		// Keeps at most one sub-node open by collapsing all others, then grows the list by the
		// opened sub-node's children. For example, count 3 and expanding index 1 with 4 children
		// at itemHeight 60 gives (3 + 4) * 60 = 420 px.
		treeView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {

				for (int i = 0; i < count; i++) {
					if (groupPosition != i) {
						treeView.collapseGroup(i);
					}
				}

				int subcount = treeNode.getmNodeList().get(
						groupPosition).getmNodeList().size();

				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, (count + subcount)
								* itemHeight);
				treeView.setLayoutParams(lp);
				selected = groupPosition;
			}
		});

		// Collapsing shrinks the list back to count rows and resets selected, so a later rebuild
		// leaves every entry closed.
		treeView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, count * itemHeight);
				treeView.setLayoutParams(lp);
				selected = -1;
			}
		});

		treeView.setPadding(PADDING_LEFT, 0, 0, 0);
		// Reopens the entry remembered in selected. expandGroup fires the expand listener above,
		// so the list is resized as well.
		if (selected != -1) {
			treeView.expandGroup(selected);
		}
		return treeView;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parentContext).inflate(
					R.layout.section_item, null);
			viewHolder.view = (LinearLayout) convertView.findViewById(R.id.view);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.chapterName);
			viewHolder.numberView = (TextView) convertView
					.findViewById(R.id.questionTotal);
			viewHolder.rl = (RelativeLayout) convertView
					.findViewById(R.id.rl);
			viewHolder.mImageViewPoint = (ImageView) convertView
					.findViewById(R.id.mImageViewPoint);
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}

		final CheckBox mCheckBox = (CheckBox) convertView
				.findViewById(R.id.sectionCheckBox);

		PointNode p = treeNodes.get(groupPosition);
		viewHolder.nameView.setText(p.getmTitle());
		viewHolder.numberView.setText(p.getmFinishQuestionsTotal() + "/"
				+ p.getmKnowledgeTotal());

		// Checked state is read from the activity's static list by position, so that list must
		// line up with treeNodes.
		boolean flag = ChoosePointNodeActivity.listPointNode.get(groupPosition).bSelected;
		mCheckBox.setChecked(flag);
		// Storing the bound state on rl lets the row click listener toggle it without reading the
		// checkbox.
		viewHolder.rl.setTag(flag);

		viewHolder.rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag holds the state at bind time; tapping the row toggles it.
				boolean isChecked = !(Boolean) view.getTag();
				ChoosePointNodeActivity.listPointNode.get(groupPosition).bSelected = isChecked;
				int subsize = ChoosePointNodeActivity.listPointNode.get(groupPosition).getmNodeList()
						.size();
				// Cascades the new state through bmNodeSelected to the group's second-level nodes
				// and to each of their third-level nodes.
				for (int i = 0; i < subsize; i++) {
					ChoosePointNodeActivity.listPointNode.get(groupPosition).getmNodeList().get(i).bmNodeSelected = isChecked;
					int subitemsize = ChoosePointNodeActivity.listPointNode.get(groupPosition)
							.getmNodeList().get(i).getmNodeList().size();
					for (int j = 0; j < subitemsize; j++) {
						ChoosePointNodeActivity.listPointNode.get(groupPosition).getmNodeList().get(i)
								.getmNodeList().get(j).bmNodeSelected = isChecked;
					}
				}

				// selectAll ends up ticked only when every group's bSelected is true, and an empty
				// list leaves it ticked.
				int size = ChoosePointNodeActivity.listPointNode.size();
				boolean flag = true;
				for (int i = 0; i < size; i++) {
					flag &= ChoosePointNodeActivity.listPointNode.get(i).bSelected;
				}
				ChoosePointNodeActivity.selectAll.setChecked(flag);

				// Rebinding refreshes every checkbox and rl tag from the updated list.
				notifyDataSetChanged();
			}
		});

		// Runs the same cascade as the row click, but takes the new state from the checkbox's own
		// checked state after the tap rather than from a flipped tag.
		mCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isChecked = ((CheckBox) v).isChecked();
				ChoosePointNodeActivity.listPointNode.get(groupPosition).bSelected = isChecked;
				int subsize = ChoosePointNodeActivity.listPointNode.get(groupPosition).getmNodeList()
						.size();
				for (int i = 0; i < subsize; i++) {
					ChoosePointNodeActivity.listPointNode.get(groupPosition).getmNodeList().get(i).bmNodeSelected = isChecked;
					int subitemsize = ChoosePointNodeActivity.listPointNode.get(groupPosition)
							.getmNodeList().get(i).getmNodeList().size();
					for (int j = 0; j < subitemsize; j++) {
						ChoosePointNodeActivity.listPointNode.get(groupPosition).getmNodeList().get(i)
								.getmNodeList().get(j).bmNodeSelected = isChecked;
					}
				}

				int size = ChoosePointNodeActivity.listPointNode.size();
				boolean flag = true;
				for (int i = 0; i < size; i++) {
					flag &= ChoosePointNodeActivity.listPointNode.get(i).bSelected;
				}
				ChoosePointNodeActivity.selectAll.setChecked(flag);

				notifyDataSetChanged();
			}
		});

		// Leaf groups hide the arrow but keep its space. The group equal to expandedGroup gets the
		// horizontal arrow, and the rest get the default one.
		if (treeNodes.get(groupPosition).getmNodeList().size() == 0) {
			viewHolder.mImageViewPoint.setVisibility(View.INVISIBLE);
		} else if (expandedGroup == groupPosition) {
			viewHolder.mImageViewPoint
					.setBackgroundResource(R.drawable.point_horizontal);
			viewHolder.mImageViewPoint.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mImageViewPoint.setBackgroundResource(R.drawable.point);
			viewHolder.mImageViewPoint.setVisibility(View.VISIBLE);
		}

		// Only the first bound group row is measured, with no constraints. Its height is then
		// reused for all nested list sizing.
		if (itemHeight == 0) {
			viewHolder.view.measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
			itemHeight = viewHolder.view.getMeasuredHeight();
		}
		
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return treeNodes.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return treeNodes.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	private class ViewHolder {
		private View view;
		private TextView nameView;
		private TextView numberView;
		private View rl;
		private ImageView mImageViewPoint;

	}
}
