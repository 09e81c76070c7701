package com.ixvario.android.entity;

import java.io.Serializable;

/**
 * The logged-in user as the server describes it; kid and pid are the uid and key that
 * authenticated requests send.
 */
public class UserEntity implements Serializable{

	private String	name;
	private String	kid;
	private String	pid;
	private String	money;
	private String	cost;
	private String	grade;
	private String	downtimes;
	private String	listenend;

	public String getName(){
		return name;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getKid(){
		return kid;
	}

	public void setKid(String kid){
		this.kid = kid;
	}

	public String getPid(){
		return pid;
	}

	public void setPid(String pid){
		this.pid = pid;
	}

	public void setMoney(String money){
		this.money = money;
	}

	public void setCost(String cost){
		this.cost = cost;
	}

	public void setGrade(String grade){
		this.grade = grade;
	}

	public void setDowntimes(String downtimes){
		this.downtimes = downtimes;
	}

	public void setListenend(String listenend){
		this.listenend = listenend;
	}
}
