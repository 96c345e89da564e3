package com.ixberix.tiku.library;

import java.io.Serializable;

/**
 * Logged-in user details; the no-argument constructor leaves every field null or zero until the
 * setters run.
 */
public class User implements Serializable{

	private static final long serialVersionUID = 1L;
	private String mUserName;
	private int mUserId;
	private String mSessionId;
	private String mUid;
	private String mUserMail;
	public User(){
		
	}
	/**
	 * The mail is assigned first but argument order is name, id, session, uid, mail.
	 */
	public User(String mUserName, int mUserId, String mSessionId, String mUid, String mUserMail){
		this.mUserMail = mUserMail;
		this.mUserName = mUserName;
		this.mUserId = mUserId ;
		this.mSessionId = mSessionId;
		this.mUid = mUid;
	}
	/**
	 * Returns mUserMail; it has no setter, so only the five-argument constructor can set it.
	 */
	public String getmMail() {
		return mUserMail;
	}
	public String getmUid() {
		return mUid;
	}
	public void setmUid(String mUid) {
		this.mUid = mUid;
	}

	/**
	 * @param mUserName the mUserName to set
	 */
	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}
	/**
	 * @param mUserId the mUserId to set
	 */
	public void setmUserId(int mUserId) {
		this.mUserId = mUserId;
	}
	/**
	 * @param mSessionId the mSessionId to set
	 */
	public void setmSessionId(String mSessionId) {
		this.mSessionId = mSessionId;
	}
	/**
	 * @return the mUserName
	 */
	public String getmUserName() {
		return mUserName;
	}
	/**
	 * @return the mUserId
	 */
	public int getmUserId() {
		return mUserId;
	}
	/**
	 * @return the mSessionId
	 */
	public String getmSessionId() {
		return mSessionId;
	}
	

}
