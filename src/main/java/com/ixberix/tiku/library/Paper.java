/*
 * One exam paper: creator, student, paper, subject and project ids, title, exam time, score, exam
 * type, question total, and a list of QuestionArray groups that hold the questions. Unlike most
 * models here it is not Serializable. Every value is set by the constructor and only read
 * afterwards.
 */
package com.ixberix.tiku.library;

import java.util.List;

/**
 * 获取试卷
 */
public class Paper {
	
	/**
	*  试卷对象
	**/
	private String mCreateId;
	private String mStudentId;
	private String mPaperId;
	private String mSubjectId;
	private String mProjectId;
	private String mPaperTitle;
	private String mExamTime;
	private String mScore;
	private String mExamType;
	private String questionTotal;
	/**
	 * Held by reference; getmQuestionArray returns this same list, so any change to it also
	 * changes this paper.
	 */
	private List<QuestionArray> mQuestionArray;
	
	/**
	 * The runtime argument becomes the exam time that getExamTime returns; all eleven arguments
	 * are positional, so their order must match this signature.
	 */
	public Paper(String createId,String studentId,String paperId, String subjectId,
			String projectId, String paperTitle, String runtime,
			String score,String examType,String questionTotal,
			List<QuestionArray> mQuestionArray) {
		super();
		this.mCreateId = createId;
		this.mStudentId = studentId;
		this.mPaperId = paperId;
		this.mSubjectId = subjectId;
		this.mProjectId = projectId;
		this.mPaperTitle = paperTitle;
		this.mExamTime = runtime;
		this.mScore = score;
		this.mExamType = examType;
		this.questionTotal = questionTotal;
		this.mQuestionArray = mQuestionArray;
	}
	public String getCreateId() {
		return mCreateId;
	}
	public String getPaperId() {
		return mPaperId;
	}
	public String getStudentId() {
		return mStudentId;
	}
	public String getSubjectId() {
		return mSubjectId;
	}
	public String getProjectId() {
		return mProjectId;
	}
	public String getPaperTitle() {
		return mPaperTitle;
	}
	public String getExamTime() {
		return mExamTime;
	}
	public String getScore() {
		return mScore;
	}
	public String getExamType() {
		return mExamType;
	}
	public String getQuestionTotal() {
		return questionTotal;
	}
	public List<QuestionArray> getmQuestionArray() {
		return mQuestionArray;
	}
	
}
