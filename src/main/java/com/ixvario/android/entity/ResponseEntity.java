package com.ixvario.android.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * One server reply: a result code, its description and the named parts of the reply.
 */
public class ResponseEntity implements Serializable{

	private int	code;
	private String	description;
	private Map<String, Object>	modelData;

	public int getCode(){
		return code;
	}

	public void setCode(int code){
		this.code = code;
	}

	public String getDescription(){
		return description;
	}

	public void setDescription(String description){
		this.description = description;
	}

	public Map<String, Object> getModelData(){
		return modelData;
	}

	public void setModelData(Map<String, Object> modelData){
		this.modelData = modelData;
	}
}
