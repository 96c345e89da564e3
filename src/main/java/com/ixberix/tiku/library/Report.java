/*
 * Serializable holder for one report. It carries the report's id, score, date, type and item
 * count, its list of QuestionArray entries, and summary statistics such as the user's score, the
 * average, the head count, the total and the highest score. Every value is kept as a String and
 * set once through the constructor. There are no setters.
 */
package com.ixberix.tiku.library;

import java.io.Serializable;
import java.util.List;

public class Report implements Serializable{

	private static final long serialVersionUID = 1L;

	private String id;
	private String score; // 分数
	private String modifydate; // 日期
	private String type; // 类别
	private String itemCount; // 总题数
	/**
	 * The constructor stores the caller's list itself, and getqArray hands back that same
	 * reference.
	 */
	private List<QuestionArray> qArray;
	
	private String userScore; //	用户分数（包括试卷及题库）
	private String avgnum; //	平均分数
	private String jb; //	试卷及题库平均分数
	private String pnum; //	人数
	private String passscore; //	总分数
	private String highest; //	统计模块获取最高分
	
	
	
	
	/**
	 * Static accessor that only returns serialVersionUID.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getId() {
		return id;
	}

	public String getScore() {
		return score;
	}

	public String getModifydate() {
		return modifydate;
	}

	public String getType() {
		return type;
	}

	public String getItemCount() {
		return itemCount;
	}

	public List<QuestionArray> getqArray() {
		return qArray;
	}

	/**
	 * Takes twelve values, eleven of them adjacent Strings. Swapping two arguments still compiles,
	 * so callers must keep this exact order: id, score, date, type, item count, list, then the six
	 * statistics.
	 */
	public Report(String id, String score, String modifydate, String type,
			String itemCount, List<QuestionArray> qArray,String userScore, String avgnum,
			String jb, String pnum, String passscore, String highest) {
		super();
		this.id = id;
		this.score = score;
		this.modifydate = modifydate;
		this.type = type;
		this.itemCount = itemCount;
		this.qArray = qArray;
		
		this.userScore = userScore;
		this.avgnum = avgnum;
		this.jb = jb;
		this.pnum = pnum;
		this.passscore = passscore;
		this.highest = highest;
		
	}

	public String getUserScore() {
		return userScore;
	}

	public String getAvgnum() {
		return avgnum;
	}

	public String getJb() {
		return jb;
	}

	public String getPnum() {
		return pnum;
	}

	public String getPassscore() {
		return passscore;
	}

	public String getHighest() {
		return highest;
	}
	
}
