/*
 * Outer adapter of a nested exercise tree. Each top-level group row shows a node's title, total
 * and two buttons. Its single child is a whole ExpandableListView, driven by a new
 * CEItemTreeViewAdapter over that node's sub-items. The first group row is measured once into
 * itemHeight, and each inner list is sized as rows times itemHeight, growing when one of its
 * groups expands and shrinking back on collapse. The static selected field is shared with
 * CEItemTreeViewAdapter, which reads it to draw its arrows.
 */
package com.ixberix.tiku.library.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberix.tiku.library.CollectionAndErrorExercises;
import com.ixberix.tiku.library.R;

import java.util.ArrayList;
import java.util.List;

public class CETreeViewAdapter extends BaseExpandableListAdapter {
	/**
	 * Static, so every instance shares these values and they outlive any one list. selected holds
	 * the expanded inner group, or -1 when none is open; expandedGroup is compared with group
	 * positions here to pick the arrow.
	 */
	public static int selected=-1,expandedGroup=-1;

	private List<CollectionAndErrorExercises> treeNodes = new ArrayList <CollectionAndErrorExercises>();
	private Context parentContext;
	private View.OnClickListener clickEvent ;
	private String mflag;
	/**
	 * Stays 0 until getGroupView measures a row. getGroupView must run before getChildView for an
	 * inner list to get a non-zero height.
	 */
	public int itemHeight = 0 ;
	public static final int PADDING_LEFT =40 ;

	private class ViewHolder {
		private Button mBtnCheckError,mBtnFifteen;
		private TextView mTitleText ;
		private TextView mTextViewQuestionTotal ;
		private ImageView mImageViewPoint;
		private View mItemView ;
	}

	public CETreeViewAdapter(Context context, List <CollectionAndErrorExercises> treeNodes,  View.OnClickListener click, String flag) {
		parentContext = context;
		this.treeNodes = treeNodes;
		this.clickEvent = click;
		this.mflag= flag;
	}

	@Override

	public Object getChild(int groupPosition, int childPosition) {
		// getChildrenCount reports one child, so childPosition is 0 and this returns the node's
		// first sub-item rather than the nested list shown as the child. An empty sub-list makes
		// List.get throw.
		return treeNodes.get(groupPosition).getList().get(childPosition);

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child row, the nested list built in getChildView, even when
		// the node's list is empty.
		return 1;
	}

	/**
	 * Example: an itemHeight of 60 and a count of 4 give a list 240 pixels high. The group
	 * indicator, dividers and selection highlight are removed, and the cache colour hint is 0.
	 */
	public ExpandableListView getExpandableListView(int count) {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, itemHeight*count);
		ExpandableListView  superTreeView = new ExpandableListView(parentContext);
		superTreeView.setLayoutParams(lp);
		superTreeView.setVerticalScrollBarEnabled(false);
		superTreeView.setGroupIndicator(null);//去掉系统自带的展开图标
		superTreeView.setDivider(null);
		superTreeView.setSelector(new ColorDrawable(parentContext.getResources().getColor(android.R.color.transparent)));//选中状态的颜色不需要
		superTreeView.setCacheColorHint(0);
		return superTreeView;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		//二级列表
		CollectionAndErrorExercises treeNode = (CollectionAndErrorExercises) getGroup(groupPosition);
		// count is the number of inner groups; it sets the collapsed height and bounds the
		// collapse loop below.
		final int count = treeNode.getList().size() ;
		// convertView is not reused: each call builds a fresh inner list and adapter, so its
		// listeners and height start over.
		final ExpandableListView treeView = getExpandableListView(count);
		final CEItemTreeViewAdapter treeViewAdapter = new CEItemTreeViewAdapter(parentContext, treeNode, clickEvent, mflag, groupPosition);

		treeView.setAdapter(treeViewAdapter);

		treeView.setOnGroupExpandListener(new  ExpandableListView.OnGroupExpandListener(){
			public void onGroupExpand(int groupPosition) {

				// Collapsing every other inner group keeps at most one open, which matches the
				// height formula below, since it adds only one group's sub-items.
				for(int i=0;i<count;i++){
					if(groupPosition!=i){
						treeView.collapseGroup(i);
					}
				}

				int subcount = treeNode.getList().get(groupPosition).getList().size() ;

				// Example: 3 inner groups, the opened one holding 2 items, and an itemHeight of 60
				// give (3+2)*60 = 300 pixels.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (count+subcount)*itemHeight);
				treeView.setLayoutParams(lp);

				selected = groupPosition ;
			}
		});
		treeView.setOnGroupCollapseListener(new  ExpandableListView.OnGroupCollapseListener(){
			public void onGroupCollapse(int groupPosition) {
				// Shrinks back to the group rows alone, and resets selected to -1 so that
				// CEItemTreeViewAdapter draws its arrows as collapsed.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, count*itemHeight);
				treeView.setLayoutParams(lp);
				selected =-1;
			}
		});

		treeView.setPadding(PADDING_LEFT, 0, 0, 0);

		return treeView ;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// 一级列表
		ViewHolder viewHolder;
		View view = convertView;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(parentContext).inflate(R.layout.item_my_exercise_group, null);
			viewHolder.mTitleText = (TextView) view.findViewById(R.id.mTextViewTitle);
			viewHolder.mTextViewQuestionTotal = (TextView) view.findViewById(R.id.mTextViewQuestionTotal);
			viewHolder.mBtnCheckError = (Button) view.findViewById(R.id.mBtnCheck);
			viewHolder.mBtnCheckError.setOnClickListener(clickEvent);

			viewHolder.mBtnFifteen = (Button) view.findViewById(R.id.mBtnFifteen);
			viewHolder.mBtnFifteen.setOnClickListener(clickEvent);
			viewHolder.mImageViewPoint = (ImageView) view.findViewById(R.id.mImageViewPoint);
			viewHolder.mItemView = view.findViewById(R.id.layoutView);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// measure(0, 0) uses unspecified specs for width and height. This happens only once, and
		// the first measured row's height is then used for all later sizing.
		if (itemHeight == 0){
			viewHolder.mItemView.measure(0, 0);//计算这个View的尺寸
			itemHeight =  viewHolder.mItemView.getMeasuredHeight();
		}
		// No arrow for a node with an empty list. Otherwise the horizontal point marks the
		// position equal to expandedGroup, and the background is reset on each call for recycled
		// rows.
		if (treeNodes.get(groupPosition).getList().size() == 0) {
			viewHolder.mImageViewPoint.setVisibility(View.INVISIBLE);
		} else if (expandedGroup == groupPosition ) {
			viewHolder.mImageViewPoint.setBackgroundResource(R.drawable.point_horizontal);
			viewHolder.mImageViewPoint.setVisibility(View.VISIBLE);
		}else {
			viewHolder.mImageViewPoint.setBackgroundResource(R.drawable.point);
			viewHolder.mImageViewPoint.setVisibility(View.VISIBLE);
		}

		CollectionAndErrorExercises TreeNode = treeNodes.get(groupPosition);
		viewHolder.mBtnFifteen.setTag(TreeNode);
		viewHolder.mBtnCheckError.setTag(TreeNode);
		viewHolder.mTitleText.setText(TreeNode.getmTitle());
		// Same wording rule as the inner adapter: "2" shows collection text and totals, and any
		// other flag shows wrong-question text and totals.
		if (mflag.equals("2")){
			viewHolder.mBtnCheckError.setText("查看收藏");
			viewHolder.mBtnFifteen.setText("来15道收藏");
			viewHolder.mTextViewQuestionTotal.setText("共"+TreeNode.getmCollectionTotal()+"道收藏");
		}else {
			viewHolder.mBtnCheckError.setText("查看错题");
			viewHolder.mBtnFifteen.setText("来15道错题");
			viewHolder.mTextViewQuestionTotal.setText("共" + TreeNode.getmWrongTotal() + "道错题");
		}
		return (view);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		// Ids are plain positions, and hasStableIds reports them as stable.
		return childPosition;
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


}
