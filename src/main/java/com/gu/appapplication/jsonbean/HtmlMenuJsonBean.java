/*
 * Holds one menu entry: id, name, parent and chosen names, whether it is a leaf and allows several
 * choices, a mutable checked flag, and a catalog URL.
 */
package com.gu.appapplication.jsonbean;

public class HtmlMenuJsonBean {
	private String id;
	private String name;
	private String parentName;
	private String chooseName;
	private boolean leafNode;
	private boolean multiChoose;
	private boolean ischecked;
	private String catalogUrl;
	
	/**
	 * Leaves every field null or false.
	 */
	public HtmlMenuJsonBean(){
		
	}
	
	/**
	 * Takes chooseName before parentName, unlike the field order, so callers must match this
	 * argument order.
	 */
	public HtmlMenuJsonBean(String id, String name, String chooseName,String parentName,
			boolean leafNode, boolean mutiChoose) {
		this.id = id;
		this.name = name;
		this.chooseName = chooseName;
		this.parentName = parentName;
		this.leafNode = leafNode;
		this.multiChoose = mutiChoose;
		// New entries start unchecked; catalogUrl is not set here and stays null.
		this.ischecked=false;
	}


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	
	public String getChooseName() {
		return chooseName;
	}

	public void setChooseName(String chooseName) {
		this.chooseName = chooseName;
	}

	public boolean isLeafNode() {
		return leafNode;
	}

	public void setLeafNode(boolean leafNode) {
		this.leafNode = leafNode;
	}

	public boolean isMultiChoose() {
		return multiChoose;
	}

	public void setMultiChoose(boolean mutiChoose) {
		this.multiChoose = mutiChoose;
	}

	public boolean isIschecked() {
		return ischecked;
	}

	/**
	 * The checked state can be changed freely; nothing here enforces a single choice when
	 * multiChoose is false.
	 */
	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}

	public String getCatalogUrl() {
		return catalogUrl;
	}

	public void setCatalogUrl(String catalogUrl) {
		this.catalogUrl = catalogUrl;
	}

	
	
}
