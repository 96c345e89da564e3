/*
 * Draws one point node's groups and their child nodes as a two-level expandable list of checkbox
 * rows, each showing a title and a finished/total count. Clicks on a row or its checkbox write
 * selection flags into ChoosePointNodeActivity.listPointNode at this adapter's position, and never
 * into the row's view. A child click recomputes its group's flag, then the point node's bSelected
 * flag. A group click pushes its state down to every child first. Each click then refreshes this
 * adapter and ChoosePointNodeActivity.mKnowledgeAdapter, and stores the group in
 * TreeViewAdapter.selected, which decides the group's indicator drawable.
 */
package com.ixberix.tiku.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixberix.tiku.library.Node;
import com.ixberix.tiku.library.PointNode;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.activity.ChoosePointNodeActivity;

public class ItemTreeViewAdapter extends BaseExpandableListAdapter {
	private  Context parentContext=null;
	private  PointNode treeNode=null;
	/**
	 * Index into ChoosePointNodeActivity.listPointNode. The click handlers write selection flags
	 * there, while treeNode is only read when rows are bound.
	 */
	private int position=-1;
	public ItemTreeViewAdapter(Context context,PointNode treeNode,int position) {
		this.parentContext = context;
		this.treeNode = treeNode;
		this.position = position;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Groups are the point node's direct children, and child rows are the children of each
		// group node.
		return treeNode.getmNodeList().get(groupPosition).getmNodeList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, and hasStableIds still reports true.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return treeNode.getmNodeList().get(groupPosition).getmNodeList().size();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and does not reuse convertView, so the tag and listeners
		// always match the current positions.
		View view = LayoutInflater.from(parentContext).inflate(R.layout.section_subitem, null);
		TextView nameView = (TextView) view.findViewById(R.id.chapterName);
		TextView numberView = (TextView) view.findViewById(R.id.questionTotal);
		RelativeLayout rl=(RelativeLayout)view.findViewById(R.id.rl);
		final CheckBox mCheckBox=(CheckBox)view.findViewById(R.id.sectionCheckBox);
		Node node=treeNode.getmNodeList().get(groupPosition).getmNodeList().get(childPosition);
		nameView.setText(node.getmTitle());
		// Progress text in the form finished/total, for example "3/10" when 3 of 10 items are
		// finished.
		numberView.setText(node.getmFinishQuestionsTotal() + "/" + node.getmKnowledgeTotal());
		boolean flag= node.bmNodeSelected;
		mCheckBox.setChecked(flag);
		// The tag holds the selection state read at bind time. A row click writes its opposite, and
		// the refresh after the click rebuilds the row.
		rl.setTag(flag);
		rl.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				boolean isChecked=!(Boolean)v.getTag();
				ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition).getmNodeList().get(childPosition).bmNodeSelected=isChecked;
				// The group becomes selected only if every child is selected. For example,
				// children {true, true, false} give false, and clicking the third child on gives
				// true.
				boolean flag=true;
				int size=ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition).getmNodeList().size();
				for(int i=0;i<size;i++)
				{
					flag&=ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition).getmNodeList().get(i).bmNodeSelected;
				}
				ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition).bmNodeSelected=flag;
				// The point node's bSelected flag is the AND over all its groups, so one
				// unselected group clears it.
				boolean allflag=true;
				int count=ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().size();
				for(int j=0;j<count;j++)
				{
					allflag&=ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(j).bmNodeSelected;
				}
				ChoosePointNodeActivity.listPointNode.get(position).bSelected=allflag;
				// Both lists are refreshed because the outer knowledge list shows the point node's
				// bSelected flag. Marking this group as selected changes the indicator that
				// getGroupView draws.
				ItemTreeViewAdapter.this.notifyDataSetChanged();
				ChoosePointNodeActivity.mKnowledgeAdapter.notifyDataSetChanged();
				TreeViewAdapter.selected=groupPosition;
			}
		});
		
		mCheckBox.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A CheckBox has already toggled itself by the time its click listener runs, so
				// isChecked() gives the new state. The rest of this handler matches the row
				// handler above.
				ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition).getmNodeList().get(childPosition).bmNodeSelected=mCheckBox.isChecked();
				boolean flag=true;
				int size=ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition).getmNodeList().size();
				for(int i=0;i<size;i++)
				{
					flag&=ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition).getmNodeList().get(i).bmNodeSelected;
				}
				ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition).bmNodeSelected=flag;
				boolean allflag=true;
				int count=ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().size();
				for(int j=0;j<count;j++)
				{
					allflag&=ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(j).bmNodeSelected;
				}
				ChoosePointNodeActivity.listPointNode.get(position).bSelected=allflag;
				ItemTreeViewAdapter.this.notifyDataSetChanged();
				ChoosePointNodeActivity.mKnowledgeAdapter.notifyDataSetChanged();
				TreeViewAdapter.selected=groupPosition;
			}
		});
		return view;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return treeNode.getmNodeList().get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return treeNode.getmNodeList().size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(parentContext).inflate(R.layout.section_item, null);
		TextView nameView = (TextView) view.findViewById(R.id.chapterName);
		TextView numberView = (TextView) view.findViewById(R.id.questionTotal);
		RelativeLayout rl=(RelativeLayout)view.findViewById(R.id.rl);
		final CheckBox mCheckBox=(CheckBox)view.findViewById(R.id.sectionCheckBox);
		ImageView mImageViewPoint= (ImageView)view.findViewById(R.id.mImageViewPoint);
		Node node=treeNode.getmNodeList().get(groupPosition);
		boolean flag= node.bmNodeSelected;
		mCheckBox.setChecked(flag);
		// Group rows use the same tag scheme as child rows: the tag holds the bound state and a
		// row click writes its opposite.
		rl.setTag(flag);
		nameView.setText(node.getmTitle());
		numberView.setText(node.getmFinishQuestionsTotal() + "/" + node
				.getmKnowledgeTotal());
		
		rl.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				boolean isChecked=!(Boolean)v.getTag();
				// A group click cascades: the group and every one of its children take the same
				// new state.
				ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition).bmNodeSelected=isChecked;
				int subsize=ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition).getmNodeList().size();
				for(int i=0;i<subsize;i++)
				{
					ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition).getmNodeList().get(i).bmNodeSelected=isChecked;
				}
				// The group's own flag was set directly, so only the point-level AND over groups
				// needs recomputing here.
				boolean flag=true;
				int size=ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().size();
				for(int i=0;i<size;i++)
				{
					flag&=ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(i).bmNodeSelected;
				}
				ChoosePointNodeActivity.listPointNode.get(position).bSelected=flag;
				ItemTreeViewAdapter.this.notifyDataSetChanged();
				ChoosePointNodeActivity.mKnowledgeAdapter.notifyDataSetChanged();
				TreeViewAdapter.selected=groupPosition;
			}
		});
		
		mCheckBox.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The checkbox has already toggled, so its isChecked() value is the new state for
				// the group and all its children.
				ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition).bmNodeSelected=mCheckBox.isChecked();
				int subsize=ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition).getmNodeList().size();
				for(int i=0;i<subsize;i++)
				{
					ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(groupPosition).getmNodeList().get(i).bmNodeSelected=mCheckBox.isChecked();
				}
				boolean flag=true;
				int size=ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().size();
				for(int i=0;i<size;i++)
				{
					flag&=ChoosePointNodeActivity.listPointNode.get(position).getmNodeList().get(i).bmNodeSelected;
				}
				ChoosePointNodeActivity.listPointNode.get(position).bSelected=flag;
				ItemTreeViewAdapter.this.notifyDataSetChanged();
				ChoosePointNodeActivity.mKnowledgeAdapter.notifyDataSetChanged();
				TreeViewAdapter.selected=groupPosition;
			}
		});
		// A group with no children gets an invisible indicator. Otherwise the group last recorded
		// in TreeViewAdapter.selected gets the horizontal drawable, and every other group gets the
		// plain one.
		if(getChildrenCount(groupPosition)==0)
		{
			mImageViewPoint.setVisibility(View.INVISIBLE);
		}else {
			if (TreeViewAdapter.selected == groupPosition) {
				mImageViewPoint.setBackgroundResource(R.drawable.point_horizontal);
				mImageViewPoint.setVisibility(View.VISIBLE);
			} else {
				mImageViewPoint.setBackgroundResource(R.drawable.point);
				mImageViewPoint.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
