/*
 * Serializable knowledge-point tree node. It holds an id, title, project id, knowledge, finished,
 * collected and error counts as strings, a child list of Nodes and a point-node id. The public
 * bmNodeSelected flag starts false and has no accessor, so callers read and write it directly.
 */
package com.ixberix.tiku.library;

import java.io.Serializable;
import java.util.List;

/**
 * 知识点节点模型
 */
public class Node implements Serializable{
	

	private static final long serialVersionUID = 1L;
	private String mId;
	private String mTitle;
	private String mProjectId;
	private String mKnowledgeTotal;
	private String mFinishQuestionsTotal;
	private String mCollectQuestionsTotal;
	private String mErrorQuestionsTotal;
	/**
	 * Stored as given, so the tree can nest; getmNodeList returns this same list.
	 */
	private List<Node> mNodeList;
	public boolean bmNodeSelected;
	/**
	 * Read through getPointNodeId, which drops the m prefix the other getters use.
	 */
	private String mPointNodeId;
	public String getPointNodeId() {
		return mPointNodeId;
	}
	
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
		return mNodeList;
	}
	
	public Node(String mId, String mTitle, String mProjectId,
			String mKnowledgeTotal, String mFinishQuestionsTotal,
			String mCollectQuestionsTotal, String mErrorQuestionsTotal,
			List<Node> mNodeList,String pointNodeId) {
		super();
		this.mId = mId;
		this.mTitle = mTitle;
		this.mProjectId = mProjectId;
		this.mKnowledgeTotal = mKnowledgeTotal;
		this.mFinishQuestionsTotal = mFinishQuestionsTotal;
		this.mCollectQuestionsTotal = mCollectQuestionsTotal;
		this.mErrorQuestionsTotal = mErrorQuestionsTotal;
		this.mNodeList = mNodeList;
		// Sets the default explicitly, so every new node starts unselected; the flag does not
		// follow the state of the node's children.
		this.bmNodeSelected = false;
		this.mPointNodeId = pointNodeId;
	}
	
}
