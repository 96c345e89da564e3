/*
 * Serializable result of a login authentication check, holding a return code, its description, a
 * session id and a combined session string, all set once in the constructor.
 */
package com.ixberix.tiku.library;

import java.io.Serializable;

/**
 * 登录部分
 * 验证登录模型
 * description： Model of authentication of login
 */
public class CheckAuthMode implements Serializable{

	/**
	 * Fixed explicitly; changing it makes instances serialized with the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String mRet;// 返回码
	private String mDesc;// 返回描述
	private String mSessionId;// sessionId
	private String mSessionStr;//组合sessionId

	public String getmRet() {
		return mRet;
	}

	/**
	 * Unlike its sibling getters, this one drops the m prefix.
	 */
	public String getDesc() {
		return mDesc;
	}

	public String getmSessionId() {
		return mSessionId;
	}

	public String getmSessionStr() {
		return mSessionStr;
	}

	public CheckAuthMode(String ret, String desc, String sessionId,String sessionStr) {
		super();
		this.mRet = ret;
		this.mDesc = desc;
		this.mSessionId = sessionId;
		this.mSessionStr = sessionStr;
	}
}
