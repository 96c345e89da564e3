/*
 * Serializable pair of a result string and a key, both set in the constructor and only readable
 * afterwards.
 */
package com.ixberix.tiku.library;

import java.io.Serializable;

public class SendMsg implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String mRet;
	private String key;

	/**
	 * @return the mRet
	 */
	public String getmRet() {
		return mRet;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	public SendMsg(String mRet, String key) {
		super();
		this.mRet = mRet;
		this.key = key;
	}
	
	


}
