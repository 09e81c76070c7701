/*
 * Serializable record of one chapter's audio, with every field held as a String. Identity rests on
 * chapterIdNo alone: equals and hashCode both use it, so two entries with the same chapter id are
 * equal whatever their other fields hold.
 */
package com.ixvario.android.entity;

import java.io.Serializable;

public class AudioEntity implements Serializable{

	private String	chapterIdNo;
	private String	chapterNameCode;
	private String	audioTypeNameCode;
	private String	audioFileTimeLenNo;
	private String	audioFileSizeNo;
	private String	BIdCode;
	private String	audioFree;

	public String getChapterIdNo(){
		return chapterIdNo;
	}

	public void setChapterIdNo(String chapterIdNo){
		this.chapterIdNo = chapterIdNo;
	}

	public String getChapterNameCode(){
		return chapterNameCode;
	}

	public void setChapterNameCode(String chapterNameCode){
		this.chapterNameCode = chapterNameCode;
	}

	public String getAudioTypeNameCode(){
		return audioTypeNameCode;
	}

	public void setAudioTypeNameCode(String audioTypeNameCode){
		this.audioTypeNameCode = audioTypeNameCode;
	}

	public String getAudioFileTimeLenNo(){
		return audioFileTimeLenNo;
	}

	public void setAudioFileTimeLenNo(String audioFileTimeLenNo){
		this.audioFileTimeLenNo = audioFileTimeLenNo;
	}

	public String getAudioFileSizeNo(){
		return audioFileSizeNo;
	}

	public void setAudioFileSizeNo(String audioFileSizeNo){
		this.audioFileSizeNo = audioFileSizeNo;
	}

	public String getBIdCode(){
		return BIdCode;
	}

	public void setBIdCode(String idCode){
		BIdCode = idCode;
	}

	/**
	 * Parses the stored text on every call; null or non-numeric text falls back to 1, so "0" gives
	 * 0 but "abc" gives 1.
	 */
	public int getAudioFree(){
		// 1:free otherwise:need to buy
		int isFree = 1;
		try{
			isFree = Integer.parseInt(audioFree);
		}catch(Exception e){
		}
		return isFree;
	}

	public void setAudioFree(String audioFree){
		this.audioFree = audioFree;
	}

	@Override
	public boolean equals(Object o){
		if(o instanceof AudioEntity){
			AudioEntity audio = (AudioEntity) o;
			// The other entry's chapterIdNo must be non-null; this side's may be null, and then
			// the result is false.
			return audio.getChapterIdNo().equals(chapterIdNo);
		}
		return false;
	}

	@Override
	public int hashCode(){
		// A null id hashes to 0, which stays consistent with equals comparing only chapterIdNo.
		return chapterIdNo == null ? 0 : chapterIdNo.hashCode();
	}

}
