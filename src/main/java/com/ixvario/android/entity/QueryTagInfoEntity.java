package com.ixvario.android.entity;

import java.io.Serializable;

/**
 * An announcer of the book city: id, name and picture.
 */
public class QueryTagInfoEntity implements Serializable{

	private String	queryTagIdCode;
	private String	queryTagKeyNameCode;
	private String	queryPicPathCode;

	public String getQueryTagIdCode(){
		return queryTagIdCode;
	}

	public String getQueryTagKeyNameCode(){
		return queryTagKeyNameCode;
	}

	public String getQueryPicPathCode(){
		return queryPicPathCode;
	}
}
