package com.ixvario.android.entity;

import java.io.Serializable;

/**
 * Paging state: the current page and the number of pages, both kept as text.
 */
public class PagerEntity implements Serializable{

	private String	cur;
	private String	totalPages;

	public String getCur(){
		return cur;
	}

	public void setCur(String cur){
		this.cur = cur;
	}

	public String getTotalPages(){
		return totalPages;
	}
}
