package com.ixvario.android.entity;

import java.io.Serializable;

/**
 * A topic: a named group of books with its picture.
 */
public class ZhuanTiEntity implements Serializable{

	private Integer	id;
	private String	name;
	private String	imageUrl;

	public Integer getId(){
		return id;
	}

	public String getName(){
		return name;
	}

	public String getImageUrl(){
		return imageUrl;
	}
}
