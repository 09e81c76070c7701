package com.ixvario.android.entity;

import java.io.Serializable;

/**
 * A gallery picture of the book city and the book it opens.
 */
public class GalleryEntity implements Serializable{

	private String	BIdNo;
	private String	BNameCode;
	private String	imageUrl;

	public String getBIdNo(){
		return BIdNo;
	}

	public String getBNameCode(){
		return BNameCode;
	}

	public String getImageUrl(){
		return imageUrl;
	}
}
