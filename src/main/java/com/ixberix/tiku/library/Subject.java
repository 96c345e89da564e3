/*
 * Serializable subject entry with an id, a name and a question total, all strings. It also has a
 * public bSelected flag that the constructor always resets to false.
 */
package com.ixberix.tiku.library;

import java.io.Serializable;

public class Subject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String subjectId;// 科目id
	private String subjectName; // 科目名称
	private String subjectQuestionTotal; // 试卷总数
	
	/**
	 * Public and mutable with no accessor. Callers read and write it directly.
	 */
	public boolean bSelected;

	/**
	 * The id has no setter, so it is fixed after construction. Name and total can be changed
	 * later.
	 */
	public Subject(String subjectId, String subjectName,
			String subjectQuestionTotal) {
		this.subjectId = subjectId;
		this.subjectName = subjectName;
		this.subjectQuestionTotal = subjectQuestionTotal;
		this.bSelected = false;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getSubjectQuestionTotal() {
		return subjectQuestionTotal;
	}

	public void setSubjectQuestionTotal(String subjectQuestionTotal) {
		this.subjectQuestionTotal = subjectQuestionTotal;
	}

}
