/*
 * Serializable holder of the four exam-type entries offered on first login: knowledge point,
 * mNoopsyche, past paper and group paper, each a string set only in the constructor.
 */
package com.ixberix.tiku.library;

import java.io.Serializable;

/**
 * 首页 《====首次登陆(第一次)选择题型模型
 * first Choose Question Type
 */
public class ChooseExamType implements Serializable{

	private static final long serialVersionUID = 1L;
	private String knowledgePointExam;
	private String mNoopsycheExam;
	private String mPastPaperExam;
	private String mGroupPaperExam;

	/**
	 * The arguments match the field order, and all four are strings, so passing two of them in
	 * swapped order still compiles and just stores the wrong values.
	 */
	public ChooseExamType(String knowledgePointExam, String mNoopsycheExam,
			String mPastPaperExam, String mGroupPaperExam) {
		super();
		this.knowledgePointExam = knowledgePointExam;
		this.mNoopsycheExam = mNoopsycheExam;
		this.mPastPaperExam = mPastPaperExam;
		this.mGroupPaperExam = mGroupPaperExam;
	}

	public String getKnowledgePointExam() {
		return knowledgePointExam;
	}

	public String getmNoopsycheExam() {
		return mNoopsycheExam;
	}

	public String getmPastPaperExam() {
		return mPastPaperExam;
	}

	public String getmGroupPaperExam() {
		return mGroupPaperExam;
	}
}
