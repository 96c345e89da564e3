/*
 * Serializable entry in a mock exam list. It holds the paper id, title, participant count,
 * average, total and highest scores, pass condition, time and source. Every value is a string set
 * only by the constructor, so a caller must parse scores and counts before comparing them. For
 * example, with an avgScore of "85.5", Double.parseDouble gives 85.5, while Integer.parseInt
 * throws a NumberFormatException.
 */
package com.ixberix.tiku.library;

import java.io.Serializable;

/**
 * 模拟考试列表
 */
public class MoldTestExam implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Mock test paper ID
	 */
	private String moldTestPaperId;
	/**
	 * Mock exam title
	 */
	private String moldTestTitle;
	/**
	 * Number of participants
	 */
	private String peopleTotal;
	/**
	 * Average score
	 */
	private String avgScore;
	/**
	 * Paper total score
	 */
	private String paperTotalScore;
	/**
	 * Pass condition
	 */
	private String pass;
	/**
	 * Highest score
	 */
	private String highestScore;
	/**
	 * time
	 */
	private String time;
    /**
     * source
     */
    private String source;
	
	/**
	 * Nine positional strings, so a call must follow this exact order; a swapped pair, such as
	 * avgScore and highestScore, compiles without warning.
	 */
	public MoldTestExam(String moldTestPaperId, String moldTestTitle,
			String peopleTotal, String avgScore, String paperTotalScore,
			String pass, String highestScore, String time, String source) {
		this.moldTestPaperId = moldTestPaperId;
		this.moldTestTitle = moldTestTitle;
		this.peopleTotal = peopleTotal;
		this.avgScore = avgScore;
		this.paperTotalScore = paperTotalScore;
		this.pass = pass;
		this.highestScore = highestScore;
		this.time = time;
        this.source = source;
	}

	public String getMoldTestPaperId() {
		return moldTestPaperId;
	}

	public String getMoldTestTitle() {
		return moldTestTitle;
	}

	public String getPeopleTotal() {
		return peopleTotal;
	}

	public String getAvgScore() {
		return avgScore;
	}

	public String getPaperTotalScore() {
		return paperTotalScore;
	}

	public String getPass() {
		return pass;
	}

	public String getHighestScore() {
		return highestScore;
	}

	public String getTime() {
		return time;
	}

    public String getSource() {
        return source;
    }
	
}
