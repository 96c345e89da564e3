/*
 * One row of the user's exercise history: id, title, status, subject and project ids, submit time
 * and type, all set once and only read.
 */
package com.ixberix.tiku.library;

/**
 * 我的练习历史
 */
public class ExerciseHistory {
	private String id;
	private String title;
	private String status;
	private String subject_id;
	private String project_id;
	private String type;
	private String subTime;
	
	public String getType() {
		return type;
	}
	public String getSubTime() {
		return subTime;
	}
	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getStatus() {
		return status;
	}
	public String getSubject_id() {
		return subject_id;
	}
	public String getProject_id() {
		return project_id;
	}
	
	/**
	 * Takes subTime before type, the reverse of the field order; all arguments are strings, so a
	 * swapped call still compiles.
	 */
	public ExerciseHistory(String id, String title, String status,
			String subject_id, String project_id,String subTime,String type) {
		super();
		this.id = id;
		this.title = title;
		this.status = status;
		this.subject_id = subject_id;
		this.project_id = project_id;
		this.type = type;
		this.subTime = subTime;
	}
	
}
