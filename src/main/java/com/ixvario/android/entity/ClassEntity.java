/*
 * Holds one class from the class-list reply, parsed by JsonUtil in FenLeiPage; its name labels a
 * row, and typeList feeds that row's grid, whose height ClassAdapter computes from the list's
 * size.
 */
package com.ixvario.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A book class of the book city, with the types it holds.
 */
public class ClassEntity implements Serializable{

	private String	classIdNo;
	private String	classNameCode;
	private List<BookTypeEntity>	typeList;

	public String getClassIdNo(){
		return classIdNo;
	}

	public void setClassIdNo(String classIdNo){
		this.classIdNo = classIdNo;
	}

	public String getClassNameCode(){
		return classNameCode;
	}

	public void setClassNameCode(String classNameCode){
		this.classNameCode = classNameCode;
	}

	public List<BookTypeEntity> getTypeList(){
		return typeList;
	}
}
