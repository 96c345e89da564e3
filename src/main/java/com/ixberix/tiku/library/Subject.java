package com.ixberix.tiku.library;

import java.io.Serializable;

/**
 * One subject in a list, with a selection flag used by list screens.
 */
public class Subject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String SubjectId;// 科目id
	private String SubjectName; // 科目名称
	/**
	 * The total is a string from the server and is not checked as a number here.
	 */
	private String SubjectQuestionTotal; // 试卷总数
	
	/**
	 * Public and mutable so list code can toggle selection directly; the constructor always starts
	 * it as false.
	 */
	public boolean bSelected;

	public Subject(String SubjectId, String SubjectName,
			String SubjectQuestionTotal) {
		this.SubjectId = SubjectId;
		this.SubjectName = SubjectName;
		this.SubjectQuestionTotal = SubjectQuestionTotal;
		this.bSelected = false;
	}

	public String getSubjectId() {
		return SubjectId;
	}

	public String getSubjectName() {
		return SubjectName;
	}

	public void setSubjectName(String subjectName) {
		SubjectName = subjectName;
	}

	public String getSubjectQuestionTotal() {
		return SubjectQuestionTotal;
	}

	public void setSubjectQuestionTotal(String subjectQuestionTotal) {
		SubjectQuestionTotal = subjectQuestionTotal;
	}

}
