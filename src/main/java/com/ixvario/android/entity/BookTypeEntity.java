package com.ixvario.android.entity;

import java.io.Serializable;

/**
 * A book type inside a class.
 */
public class BookTypeEntity implements Serializable{

	private String	typeIdNo;
	private String	typeNameCode;

	public String getTypeIdNo(){
		return typeIdNo;
	}

	public String getTypeNameCode(){
		return typeNameCode;
	}
}
