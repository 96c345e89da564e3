/*
 * Serializable pair of a status string and an option id. Only the status can change later, through
 * setStatus.
 */
package com.ixberix.tiku.library;

import java.io.Serializable;

/**
 * 考试存在时
 */
public class ExaminationIsExist implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String status;
	private String option_id;
	public ExaminationIsExist(String status, String option_id) {
		super();
		this.status = status;
		this.option_id = option_id;
	}
	public String getStatus() {
		return status;
	}
	public String getOption_id() {
		return option_id;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
}
