/*
 * Tree node for the collection and wrong-question lists. Each node carries a point id, a title, a
 * parent id, question, collection and wrong counts as strings, a type, and a list of child nodes
 * of the same class. Every value is set in the constructor and only read afterwards.
 */
package com.ixberix.tiku.library;

import java.util.List;

/**
 * 收藏与错题
 *description:CollectionAndErrorExercises
 */
public class CollectionAndErrorExercises {
	private String type;
	private String mPointId;
	private String mTitle;
	private String mPid;
	private String mQuestionTotal;
	private String mCollectionTotal;
	private String mWrongTotal;
	/**
	 * Children have this same type, so the structure can nest to any depth; the constructor stores
	 * whatever list it is given, including null.
	 */
	private List<CollectionAndErrorExercises> list;
	
	public String getType() {
		return type;
	}
	public String getmPointId() {
		return mPointId;
	}
	
	public String getmTitle() {
		return mTitle;
	}

	public String getmPid() {
		return mPid;
	}

	public String getmQuestionTotal() {
		return mQuestionTotal;
	}

	public String getmCollectionTotal() {
		return mCollectionTotal;
	}

	public String getmWrongTotal() {
		return mWrongTotal;
	}
	
	public List<CollectionAndErrorExercises> getList() {
		return list;
	}
	
	/**
	 * type is the last parameter even though it is the first field, and every argument is a
	 * positional string, so a call must follow this exact order.
	 */
	public CollectionAndErrorExercises(String mPointId,String mTitle, String mPid, String mQuestionTotal,
			String mCollectionTotal, String mWrongTotal,List<CollectionAndErrorExercises> list,String type) {
		super();
		this.mPointId = mPointId;
		this.mTitle = mTitle;
		this.mPid = mPid;
		this.mQuestionTotal = mQuestionTotal;
		this.mCollectionTotal = mCollectionTotal;
		this.mWrongTotal = mWrongTotal;
		this.list = list;
		this.type = type;
	}
	
	
}
