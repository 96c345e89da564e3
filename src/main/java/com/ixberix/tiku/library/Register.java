/*
 * Holds a user's registration details (phone, nickname, password and an auth code) and builds
 * request parameters as a list of single-entry string maps. This is the same list-of-maps shape
 * that AbilityAssessActivity passes to DownloadManager.doPost. The three-argument constructor
 * fills the detail fields. The add methods ignore those fields and append maps built from their
 * own arguments to one shared list, then return that list.
 */
package com.ixberix.tiku.library;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Register {
	
	private String mPhone;
	private String mNickName;
	private String mPassword;
	private String mAuthCode;
	/**
	 * Shared by all three add methods and never cleared, so each call appends to whatever earlier
	 * calls added and returns this same list instance.
	 */
	private List<Map<String, String>> phonelist = new ArrayList<Map<String, String>>();
	public Register(){
		
	}
	
	public Register(String mPhone, String mNickName, String mPassword){
		this.mPhone = mPhone;
		this.mNickName = mNickName;
		this.mPassword = mPassword;
	}

	/**
	 * @return the mAuthCode
	 */
	public String getmAuthCode() {
		return mAuthCode;
	}

	/**
	 * @param mAuthCode the mAuthCode to set
	 */
	public void setmAuthCode(String mAuthCode) {
		this.mAuthCode = mAuthCode;
	}

	/**
	 * @return the mPhone
	 */
	public String getmPhone() {
		return mPhone;
	}

	/**
	 * @return the mNickName
	 */
	public String getmNickName() {
		return mNickName;
	}

	/**
	 * @return the mPassword
	 */
	public String getmPassword() {
		return mPassword;
	}
	
	/**
	 * Appends three maps, one key each, in the order phone, username, pwd. After a single call on
	 * a fresh object the list is [{phone=p}, {username=n}, {pwd=w}], and a second call makes it
	 * six entries long.
	 */
	public List<Map<String, String>> addPhoneList(String mPhone, String mNickName, String mPassword){
		
		Map<String, String> phoneMap = new HashMap<String, String>();
		phoneMap.put("phone", mPhone);
		phonelist.add(phoneMap);
		
		Map<String, String> nMap = new HashMap<String, String>();
		nMap.put("username", mNickName);
		phonelist.add(nMap);
		
		Map<String, String> pMap = new HashMap<String, String>();
		pMap.put("pwd", mPassword);
		phonelist.add(pMap);
		
		
		return phonelist;
		
	}
	/**
	 * Appends one {key=value} map. Calling it after the three-argument addPhoneList gives the same
	 * four entries as the four-argument overload.
	 */
	public List<Map<String, String>> addKeyList(String key){
		
		Map<String, String> kMap = new HashMap<String, String>();
		kMap.put("key", key);
		phonelist.add(kMap);
		
		return phonelist;
		
	}
	
	/**
	 * Appends four maps in the order phone, username, pwd, key, each map holding one entry.
	 */
	public List<Map<String, String>> addPhoneList(String mPhone, String mNickName, String mPassword, String key){
		
		Map<String, String> phoneMap = new HashMap<String, String>();
		phoneMap.put("phone", mPhone);
		phonelist.add(phoneMap);
		
		Map<String, String> nMap = new HashMap<String, String>();
		nMap.put("username", mNickName);
		phonelist.add(nMap);
		
		Map<String, String> pMap = new HashMap<String, String>();
		pMap.put("pwd", mPassword);
		phonelist.add(pMap);
		
		Map<String, String> kMap = new HashMap<String, String>();
		kMap.put("key", key);
		phonelist.add(kMap);
		
		
		return phonelist;
		
	}
	




}
