/*
 * Adapter for the second-level ExpandableListView that CETreeViewAdapter builds for each top-level
 * entry: its groups are that entry's sub-items, and its children are their sub-items. Group and
 * child rows both inflate item_my_exercise_group and show a title, a total and two buttons. An
 * mflag of "2" picks the collection wording and totals, and any other flag picks the
 * wrong-question ones. Each button is tagged with its CollectionAndErrorExercises node and wired
 * to one shared click listener, which reads the tag to know which node was pressed. The group
 * arrow reads the static CETreeViewAdapter.selected.
 */
package com.ixberix.tiku.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberix.tiku.library.CollectionAndErrorExercises;
import com.ixberix.tiku.library.R;

public class CEItemTreeViewAdapter extends BaseExpandableListAdapter{
    /**
     * The single node whose list supplies this adapter's groups; each group's own list supplies
     * that group's children.
     */
    private CollectionAndErrorExercises treeNode = null;
    private Context parentContext;
    private View.OnClickListener clickEvent;
    /**
     * Compared with "2" in both row builders, so a null flag throws there.
     */
    private String mflag;
    /**
     * Left padding in pixels for child rows; the outer adapter uses the same value to indent the
     * whole inner list.
     */
    public static final int PADDING_LEFT = 40;
    /**
     * Shared by group and child rows; only group rows look up mItemView.
     */
    private class ViewHolder{
        private Button mBtnCheckError,mBtnFifteen;
        private TextView mTextViewQuestionTotal;
        private TextView mTitleText;
        private ImageView mImageViewPoint,mImgEndLine;
        private View mItemView;
    }

    /**
     * Keeps references to the context used for inflating, the node, the listener and the flag. The
     * lists are read again on each call, so changes to the node's lists show on the next redraw.
     */
    public CEItemTreeViewAdapter(Context context, CollectionAndErrorExercises treeNode, View.OnClickListener click, String flag, int position) {
        parentContext = context;
        this.treeNode = treeNode;
        this.clickEvent =click;
        this.mflag = flag;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Walks two levels of lists; an out-of-range group or child index throws from List.get.
        return treeNode.getList().get(groupPosition).getList().get(childPosition);
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns zero when a group's list is empty, and in that case getGroupView hides the
        // arrow.
        return treeNode.getList().get(groupPosition).getList().size();
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // 我的测评   我的练习的二级列表
        ViewHolder viewHolder;
        View view = convertView;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(parentContext)
                    .inflate(R.layout.item_my_exercise_group, null);
            viewHolder.mTitleText = (TextView) view
                    .findViewById(R.id.mTextViewTitle);
            viewHolder.mTextViewQuestionTotal = (TextView) view.findViewById(R.id.mTextViewQuestionTotal);
            viewHolder.mBtnCheckError = (Button) view
                    .findViewById(R.id.mBtnCheck);
            viewHolder.mBtnCheckError.setOnClickListener(clickEvent);

            viewHolder.mBtnFifteen = (Button) view.findViewById(R.id.mBtnFifteen);
            viewHolder.mBtnFifteen.setOnClickListener(clickEvent);
            viewHolder.mImageViewPoint = (ImageView) view
                    .findViewById(R.id.mImageViewPoint);
            // Child rows hide the arrow and the end line once, at inflation; the rebinding code
            // below never touches them.
            viewHolder.mImageViewPoint.setVisibility(View.INVISIBLE);
            viewHolder.mImgEndLine = (ImageView) view.findViewById(R.id.imgEndLine);
            viewHolder.mImgEndLine.setVisibility(View.INVISIBLE);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        CollectionAndErrorExercises childNode = treeNode.getList().get(groupPosition).
                getList().get(childPosition);
        // Tags are reset to the node now shown, so the buttons of a recycled row report the
        // current node, not the one the row was built for.
        viewHolder.mBtnFifteen.setTag(childNode);
        viewHolder.mBtnCheckError.setTag(childNode);
        viewHolder.mTitleText.setText(childNode.getmTitle() );
        // Example: with flag "2" and a collection total of 7, the total reads 共7道收藏; with any
        // other flag it shows the wrong-question total as 共N道错题.
        if (mflag.equals("2")){
            viewHolder.mBtnCheckError.setText("查看收藏");
            viewHolder.mBtnFifteen.setText("来15道收藏");
            viewHolder.mTextViewQuestionTotal.setText("共"+childNode.getmCollectionTotal()+"道收藏");
        }else {
            viewHolder.mBtnCheckError.setText("查看错题");
            viewHolder.mBtnFifteen.setText("来15道错题");
            viewHolder.mTextViewQuestionTotal.setText("共" + childNode.getmWrongTotal() + "道错题");
        }
        // Indents child rows by PADDING_LEFT pixels so they sit under their group.
        view.setPadding(PADDING_LEFT, 0, 0, 0);
        return view;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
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
            viewHolder.mImgEndLine = (ImageView) view.findViewById(R.id.imgEndLine);
            viewHolder.mImgEndLine.setVisibility(View.INVISIBLE);
            viewHolder.mImageViewPoint = (ImageView) view.findViewById(R.id.mImageViewPoint);
            viewHolder.mItemView = view.findViewById(R.id.layoutView);

            viewHolder.mItemView.measure(0, 0);//计算这个View的尺寸 ， view的高度
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The arrow is hidden when the group has no children, drawn as the horizontal point when
        // this position equals CETreeViewAdapter.selected, and as the plain point otherwise. The
        // background is set on every call because rows are recycled.
        if (getChildrenCount(groupPosition) == 0) {//判断有没有下一级列表
            viewHolder.mImageViewPoint.setVisibility(View.INVISIBLE);
        } else if (CETreeViewAdapter.selected == groupPosition ) {//判断这一条的下级列表有没有展开
            viewHolder.mImageViewPoint.setBackgroundResource(R.drawable.point_horizontal);
            viewHolder.mImageViewPoint.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mImageViewPoint.setBackgroundResource(R.drawable.point);
            viewHolder.mImageViewPoint.setVisibility(View.VISIBLE);
        }
        CollectionAndErrorExercises groupNode = treeNode.getList().get(groupPosition);
        viewHolder.mBtnFifteen.setTag(groupNode);
        viewHolder.mBtnCheckError.setTag(groupNode);
        viewHolder.mTitleText.setText( groupNode.getmTitle() );
        if (mflag.equals("2")){
            viewHolder.mBtnCheckError.setText("查看收藏");
            viewHolder.mBtnFifteen.setText("来15道收藏");
            viewHolder.mTextViewQuestionTotal.setText("共" + groupNode.getmCollectionTotal() + "道收藏");
        }else {
            viewHolder.mBtnCheckError.setText("查看错题");
            viewHolder.mBtnFifteen.setText("来15道错题");
            viewHolder.mTextViewQuestionTotal.setText("共" + groupNode.getmWrongTotal() + "道错题");
        }
        return view;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return treeNode.getList().get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return treeNode.getList().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds reports them as stable.
        return groupPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Every child row accepts clicks and selection.
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
