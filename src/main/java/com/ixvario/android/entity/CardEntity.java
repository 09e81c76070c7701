package com.ixvario.android.entity;

import java.io.Serializable;

/**
 * A monthly plan: its id, its name and its price in yuan.
 */
public class CardEntity implements Serializable{

	private String	cid;
	private String	cname;
	private String	value;

	public String getCid(){
		return cid;
	}

	public String getCname(){
		return cname;
	}

	public String getValue(){
		return value;
	}
}
