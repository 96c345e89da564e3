package com.ixberix.tiku.library;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Immutable holder for one recommended course; all four values are fixed at construction and never
 * change.
 */
public class RecommendCourse implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private final String mId;
	private final String mName;
	/**
	 * Holds the decoded image itself, not a URL.
	 */
	private final transient Bitmap mImg;
	private final String mTeacherName;
	/**
	 * @return the mId
	 */
	public String getmId() {
		return mId;
	}
	/**
	 * @return the mName
	 */
	public String getmName() {
		return mName;
	}
	/**
	 * @return the mImg
	 */
	public Bitmap getmImg() {
		return mImg;
	}
	
	/**
	 * @return the mTeacherName
	 */
	public String getmTeacherName() {
		return mTeacherName;
	}

	public RecommendCourse(String mId, String mName, Bitmap mImg,
			String mTeacherName) {
		super();
		this.mId = mId;
		this.mName = mName;
		this.mImg = mImg;
		this.mTeacherName = mTeacherName;
	}
	
	
	
	
}
