/*
 * Serializable summary of one past exam paper: title, number of participants and average score,
 * all strings set by the constructor.
 */
package com.ixberix.tiku.library;

import java.io.Serializable;

/**
 * 历年真题
 */
public class PastExam implements Serializable{
	private static final long serialVersionUID = 1L;
	private String mPastExamTitle;
	private String mPastExamPeopleTotal;
	private String mAverageScore;
	public PastExam(String mPastExamTitle, String mPastExamPeopleTotal,
			String mAverageScore) {
		super();
		this.mPastExamTitle = mPastExamTitle;
		this.mPastExamPeopleTotal = mPastExamPeopleTotal;
		this.mAverageScore = mAverageScore;
	}
	public String getmPastExamTitle() {
		return mPastExamTitle;
	}
	
	public String getmPastExamPeopleTotal() {
		return mPastExamPeopleTotal;
	}
	
	public String getmAverageScore() {
		return mAverageScore;
	}
	
}
