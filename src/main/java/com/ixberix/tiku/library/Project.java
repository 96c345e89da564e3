/*
 * Serializable project with a name and its list of Subject entries, both given to the constructor
 * and returned as is, so the list is the caller's own instance.
 */
package com.ixberix.tiku.library;

import java.io.Serializable;
import java.util.List;

public class Project implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String mProjectName;
	private List<Subject> mSubjectList;
	
	
	public Project(String mProjectName, List<Subject> mSubjectList) {
		super();
		this.mProjectName = mProjectName;
		this.mSubjectList = mSubjectList;
	}

	public String getmProjectName() {
		return mProjectName;
	}

	public List<Subject> getmSubjectList() {
		return mSubjectList;
	}

}
