/*
 * Fills an answer card with one numbered cell per Question and colours each cell by either
 * answered state or correctness. Each getView call reads two inputs to choose the style: whether
 * the adapter's context is exactly an AnswerSheetActivity, and the global state from
 * GdwxQuestionApplication.getState(). With any other context, cells always show correctness.
 */
package com.ixberix.tiku.library.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixberix.tiku.library.Const;
import com.ixberix.tiku.library.GdwxQuestionApplication;
import com.ixberix.tiku.library.Question;
import com.ixberix.tiku.library.R;
import com.ixberix.tiku.library.activity.AnswerSheetActivity;

public class AnswerSheetCardAdapter extends  SetBaseAdapter<Question> {
    private Context mContext ;
    /**
     * Caches the two views found once per inflated cell, so a recycled cell skips findViewById.
     */
    private class ViewHolder{
        public TextView questionNum;
        public View sheetCardItemView;//题号的背景视图
    }
    public AnswerSheetCardAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder ;
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sheet_card_item,null);
            viewHolder.questionNum = (TextView)convertView.findViewById(R.id.questionNum);
            viewHolder.sheetCardItemView = convertView.findViewById(R.id.sheetCardItemView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        Class clzz = mContext.getClass();
        final Question question = getItem(position);
        // The number comes from the position, not from the Question, so position 0 shows "1" and
        // the numbering follows list order.
        viewHolder.questionNum.setText(""+(position+1));
        int state = GdwxQuestionApplication.getState() ;
        // Compares the exact runtime class, so a subclass of AnswerSheetActivity falls into the
        // review branch. Inside AnswerSheetActivity, the listed states mark a cell as answered
        // (white text on the done background) or not (gray text), and every other state shows
        // correctness instead.
        if (clzz.equals(AnswerSheetActivity.class)){
            //显示我的练习答题卡的样式
            if (state == Const.ATV_CHOOSE_QUESTION_TYPE || state == 3 || state == Const.BTN_CONTINUE || state == Const.VIEW_ERROR_FIF || state == Const.BTN_AGAIN || state == Const.VIEW_COLLECT_FIF){
                // A null user answer shows as not yet answered, like an empty one.
                if (question.getmUserAnswer() != null && question.getmUserAnswer().length() != 0){
                    viewHolder.sheetCardItemView.setBackgroundResource(R.drawable.question_num_done);
                    viewHolder.questionNum.setTextColor(Color.WHITE);
                }else {
                    viewHolder.sheetCardItemView.setBackgroundResource(R.drawable.question_num);
                    viewHolder.questionNum.setTextColor(Color.GRAY);
                }
            }else {
                // A null result shows red, as in the review branch below.
                if (question.getmIsTrue() != null){
                    // Only the exact string "1" counts as correct; "0" or any other text gives the
                    // red background.
                    if (question.getmIsTrue().equals("1")){
                        viewHolder.sheetCardItemView.setBackgroundResource(R.drawable.question_num_green);
                    }else {
                        viewHolder.sheetCardItemView.setBackgroundResource(R.drawable.question_num_red);
                    }
                }else {
                    viewHolder.sheetCardItemView.setBackgroundResource(R.drawable.question_num_red);
                }
                // The text colour is set on every call because a recycled cell may still carry the
                // gray set for an unanswered question.
                viewHolder.questionNum.setTextColor(Color.WHITE);
            }
        }else {
            //显示查看解析模式的
            if (question.getmIsTrue() != null){
                if (question.getmIsTrue().equals("1")){
                    viewHolder.sheetCardItemView.setBackgroundResource(R.drawable.question_num_green);
                }else {
                    viewHolder.sheetCardItemView.setBackgroundResource(R.drawable.question_num_red);
                }
            }else {
                viewHolder.sheetCardItemView.setBackgroundResource(R.drawable.question_num_red);
            }
            viewHolder.questionNum.setTextColor(Color.WHITE);
        }
        return convertView ;
    }
}
