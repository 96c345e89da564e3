/*
 * One point of a score trend: a paper id, a title and a score string. AbilityAssessActivity builds
 * these from the trendAnalysis JSON array and plots score against title.
 */
package com.ixberix.tiku.library;

public class TrendAnalysis {
	
	private String paperId;
	private String title;
	private String score;
	/**
	 * @return the paperId
	 */
	public String getPaperId() {
		return paperId;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * @return the score
	 */
	public String getScore() {
		return score;
	}

	public TrendAnalysis(String paperId, String title, String score) {
		super();
		this.paperId = paperId;
		this.title = title;
		this.score = score;
	}

	
	

}
