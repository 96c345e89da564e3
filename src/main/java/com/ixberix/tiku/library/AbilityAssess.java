/*
 * Report of one ability assessment: a report time, score, question total, an assessment and a
 * study suggestion, a recommended course name and a list of trend points. The constructor sets
 * every value and the class has no setters, so the getters return exactly what was passed in.
 * Score and total are kept as text, so a caller must parse them before doing arithmetic.
 */
package com.ixberix.tiku.library;

import java.util.List;

/**
 * 能力评估
 */
public class AbilityAssess {
	
	private String reportTime;
	private String score;
	private String questionTotal;
	private String assessSuggest;
	private String studySuggest;
	private String recomCourseName;
	/**
	 * Held by reference as passed in; getTrendList returns this same list, so a caller who changes
	 * it also changes this report.
	 */
	private List<TrendAnalysis> trendList;
	
	public AbilityAssess(String reportTime, String score, String questionTotal,
			String assessSuggest, String studySuggest, String recomCourseName,
			List<TrendAnalysis> trendList) {
		super();
		this.reportTime = reportTime;
		this.score = score;
		this.questionTotal = questionTotal;
		this.assessSuggest = assessSuggest;
		this.studySuggest = studySuggest;
		this.recomCourseName = recomCourseName;
		this.trendList = trendList;
	}

	public String getReportTime() {
		return reportTime;
	}

	public String getRecomCourseName() {
		return recomCourseName;
	}

	public String getScore() {
		return score;
	}

	public String getQuestionTotal() {
		return questionTotal;
	}

	public String getAssessSuggest() {
		return assessSuggest;
	}

	public String getStudySuggest() {
		return studySuggest;
	}

	public List<TrendAnalysis> getTrendList() {
		return trendList;
	}
	
}
