/*
 * Lists knowledge-point strings, one item_knowledge row each, and sets the first row apart with
 * its own background drawable.
 */
package com.ixberix.tiku.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixberix.tiku.library.R;

public class InspectKnowledgeAdapter extends SetBaseAdapter<String> {
    private Context mContext ;

    public InspectKnowledgeAdapter(Context context) {
        mContext = context;
    }

    /**
     * Holds the row views looked up at inflation, so a recycled row skips findViewById.
     */
    private class ViewHolder{
        public TextView mTVKnowledge ;//知识点
        public  TextView mTVScoreProbability;//分数概率
        public TextView mTVTotalScore;//总分
        public TextView mTVMyScore;
        public TextView mTVRightTotal ;
        public View mView ;
    }

    /**
     * Inflates item_knowledge only when there is no view to recycle, then sets the text and
     * background on every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_knowledge, null);
            viewHolder.mTVKnowledge = (TextView)convertView.findViewById(R.id.mTVKnowledge);
            viewHolder.mView = convertView.findViewById(R.id.mView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // The row text is the string at this position, shown as it is.
        String knowledge = getItem(position);
        viewHolder.mTVKnowledge.setText(knowledge);
        // Only the first row gets this background; a recycled view loses it at another position.
        if (position == 0){
            viewHolder.mView.setBackgroundResource(R.drawable.shap_form_gary);
        }else {
            viewHolder.mView.setBackgroundResource(0);
        }
        return convertView ;
    }
}
