/*
 * Serializable top-level knowledge-point node. It carries the same id, title, project id and count
 * strings as Node, plus a list of Node children and a public bSelected flag that starts false. It
 * has no point-node id, and its children are Node objects, not PointNodes.
 */
package com.ixberix.tiku.library;

import java.io.Serializable;
import java.util.List;

/**
 * 知识点一级节点模型
 */
public class PointNode implements Serializable {

	private static final long serialVersionUID = 1L;
	private String mId;
	private String mTitle;
	private String mProjectId;
	private String mKnowledgeTotal;
	private String mFinishQuestionsTotal;
	private String mCollectQuestionsTotal;
	private String mErrorQuestionsTotal;
	/**
	 * Named mPointList but returned by getmNodeList, the same getter name Node uses, so code reads
	 * the children of either class through one method name.
	 */
	private List<Node> mPointList;
	public boolean bSelected;

	public String getmId() {
		return mId;
	}

	public String getmTitle() {
		return mTitle;
	}

	public String getmProjectId() {
		return mProjectId;
	}

	public String getmKnowledgeTotal() {
		return mKnowledgeTotal;
	}

	public String getmFinishQuestionsTotal() {
		return mFinishQuestionsTotal;
	}

	public String getmCollectQuestionsTotal() {
		return mCollectQuestionsTotal;
	}

	public String getmErrorQuestionsTotal() {
		return mErrorQuestionsTotal;
	}

	public List<Node> getmNodeList() {
		return mPointList;
	}

	public PointNode(String mId, String mTitle, String mProjectId,
			String mKnowledgeTotal, String mFinishQuestionsTotal,
			String mCollectQuestionsTotal, String mErrorQuestionsTotal,
			List<Node> mPointList) {
		super();
		this.mId = mId;
		this.mTitle = mTitle;
		this.mProjectId = mProjectId;
		this.mKnowledgeTotal = mKnowledgeTotal;
		this.mFinishQuestionsTotal = mFinishQuestionsTotal;
		this.mCollectQuestionsTotal = mCollectQuestionsTotal;
		this.mErrorQuestionsTotal = mErrorQuestionsTotal;
		this.mPointList = mPointList;
		// Every new node starts unselected; the flag is public and is changed directly by callers.
		this.bSelected = false;
	}

}
