/*
 * Serializable model of one exam question. It carries ids, the user's answer and score,
 * correctness, type, title, options text and count, the right answer, its analysis and a favorite
 * flag. Setters change the answer state as the user works. A single chosen option is kept in
 * mUserSingleOption, while multiple-choice picks go into the public multipleOptionsMap, which
 * starts empty for each new instance. Option views are transient, so after serialization the
 * stored Options keep only their names.
 */
package com.ixberix.tiku.library;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 试题模型
 */
public class Question implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String mId;
	private String mQuestionId;
	private String mUserAnswer;
	private String mScores;
	private String mUserScore;
	private String mIsTrue;
	private String mQuestionType;
	private String mQuestionTitle;
	/**
	 * Public and not set by the constructor, so it stays null until a caller assigns it.
	 */
	public String paperIndex;
	private String mOptions;
	private String mOptionTotal;
	/**
	 * Starts true for every instance and has no setter, so callers change it directly.
	 */
	public boolean isEditVisible = true;
	private Option mUserSingleOption;
	/**
	 *  选择题用户选中的选项
	 *  SelectionTit user chooses the option
	 */
    public Map<String,Option> multipleOptionsMap;
    private String mRightAnswer;
    private String mAnswerAnalysis;
	private String favorite;
	
	public void setmQuestionType(String mQuestionType) {
		this.mQuestionType = mQuestionType;
	}

	/**
	 * The score parameter goes to mUserScore, scores goes to mScores, and option becomes the
	 * single chosen option. There are fourteen positional arguments, so a call must follow this
	 * exact order.
	 */
	public Question(String mId, String qId, String userAnswer,
			String scores, String score, String istrue, String questionType,
			String questionTitle, String options, String optionTotal,
			Option option, String rightAnswer, String answerAnalysis,
			String favorite) {
		super();
		this.mId = mId;
		this.mQuestionId = qId;
		this.mUserAnswer = userAnswer;
		this.mScores = scores;
		this.mUserScore = score;
		this.mIsTrue = istrue;
		this.mQuestionType = questionType;
		this.mQuestionTitle = questionTitle;
		this.mOptions = options;
		this.mOptionTotal = optionTotal;
		this.mUserSingleOption = option;
		this.multipleOptionsMap = new HashMap<String, Option>();
		this.mRightAnswer = rightAnswer;
		this.mAnswerAnalysis = answerAnalysis;
		this.favorite = favorite;
	}
	public void setmIsTrue(String mIsTrue) {
		this.mIsTrue = mIsTrue;
	}
	
	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public void setmUserAnswer(String value) {
		this.mUserAnswer = value;
	}
	
	public void setAnswerAnalysis(String value) {
		this.mAnswerAnalysis = value;
	}

	public String getAnswerAnalysis() {
		return mAnswerAnalysis;
	}

	public String getFavorite() {
		return favorite;
	}

	public String getRightAnswer() {
		return mRightAnswer;
	}

	/**
	 * Returns mUserSingleOption only; multiple-choice selections are kept in multipleOptionsMap.
	 */
	public Option getmUserOption() {
		return mUserSingleOption;
	}

	public void setmUserSingleOption(Option mUserOption) {
		this.mUserSingleOption = mUserOption;
	}

	public String getOptionTotal() {
		return mOptionTotal;
	}

	public String getOptions() {
		return mOptions;
	}
	public String getmQuestionTitle() {
		return mQuestionTitle;
	}
        
	public String getmId() {
		return mId;
	}
	public String getmQuestionId() {
		return mQuestionId;
	}
	public String getmUserAnswer() {
		return mUserAnswer;
	}
	public String getmScores() {
		return mScores;
	}
	public String getmUserScore() {
		return mUserScore;
	}
	public String getmIsTrue() {
		return mIsTrue;
	}
	public String getmQuestionType() {
		return mQuestionType;
	}

	
}
