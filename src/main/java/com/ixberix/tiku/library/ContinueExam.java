/*
 * Holds an exam the user left unfinished: id, title, type and status strings set once in the
 * constructor and read through getters. It is Serializable, with a fixed serialVersionUID.
 */
package com.ixberix.tiku.library;

import java.io.Serializable;

/**
 * 上次未完成的试卷
 */
public class ContinueExam implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String type;
	private String status;

	public ContinueExam(String id, String title, String type, String status) {
		super();
		this.id = id;
		this.title = title;
		this.type = type;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}
}
