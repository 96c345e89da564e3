/*
 * Serializable group of questions of one type within a paper. It holds len and lens, a
 * right-answer count, an exam type, the user's score and the full score for the type, a
 * percentage, and the Question list itself. Every field is set by the constructor, and the
 * annotation silences Android lint's ParcelCreator check for this class.
 */
package com.ixberix.tiku.library;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.List;

/**
 * 考试题集合模型
 */
@SuppressLint("ParcelCreator")
public class QuestionArray implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String mId;
	private String mQuestionArrayType;
	private String len;
	private String lens;
	private String rightCount;
	private String examtype;
	private String userTypeScore;
	private String typeScore;
	private String typepercentum;
	/**
	 * Held by reference; getmQuestionList returns this same list, so a change to a Question here
	 * also shows in every Paper that holds this group.
	 */
	private List<Question> mQuestionList;
	
	/**
	 * Nine positional strings and a list; len and lens sit next to each other, so swapping them
	 * compiles without warning.
	 */
	public QuestionArray(String mId, String mQuestionArrayType, String len,String lens, String rightCount,
			String examtype, String userTypeScore, String typeScore,String typepercentum, List<Question> mQuestionList) {
		super();
		this.mId = mId;
		this.mQuestionArrayType = mQuestionArrayType;
		this.len = len;
		this.lens = lens;
		this.rightCount = rightCount;
		this.examtype = examtype;
		this.userTypeScore = userTypeScore;
		this.typeScore = typeScore;
		this.typepercentum = typepercentum;
		this.mQuestionList = mQuestionList;
	}
	public String getmId() {
		return mId;
	}
	public String getmQuestionArrayType() {
		return mQuestionArrayType;
	}
	public String getLen() {
		return len;
	}
	public String getLens() {
		return lens;
	}
	public String getRightCount() {
		return rightCount;
	}
	public String getExamtype() {
		return examtype;
	}
	public String getUserTypeScore() {
		return userTypeScore;
	}
	public String getTypeScore() {
		return typeScore;
	}
	public String getTypepercentum() {
		return typepercentum;
	}
	public List<Question> getmQuestionList() {
		return mQuestionList;
	}
}
