/*
 * Maps one bookmark row to ORMLite columns; each field is annotated @DatabaseField and stored as a
 * String, numbers included. Code that reads or writes the row goes through the accessors below.
 * Several audio fields have only setters here, so they are written with the bookmark but are not
 * read back through this class.
 */
package com.ixvario.android.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A bookmark, one per book (keyed by the book id), persisted in tbl_book_mark_info: the chapter
 * (idx, 1-based, and audioId), the position in it (curMilliTime) and the date it was noted.
 */
@DatabaseTable(tableName = "tbl_book_mark_info")
public class BookMarkEntity implements Serializable{

	/**
	 * id = true makes bookId the primary key, so the table holds at most one bookmark per book and
	 * a lookup by id finds it.
	 */
	@DatabaseField(id = true)
	private String	bookId;
	@DatabaseField
	private String	audioId;
	@DatabaseField
	private String	bookName;
	@DatabaseField
	private String	bSize;
	@DatabaseField
	private String	bImageCode;
	/**
	 * The chapter index is kept as text, so the third chapter is "3" and callers must convert it.
	 */
	@DatabaseField
	private String	idx;
	/**
	 * The playback offset within the chapter, as the text of a millisecond count; for example
	 * "90000" is a minute and a half.
	 */
	@DatabaseField
	private String	curMilliTime;
	@DatabaseField
	private String	date;
	@DatabaseField
	private String	audioName;
	@DatabaseField
	private String	audioLocalPath;
	@DatabaseField
	private String	audioAuthor;
	@DatabaseField
	private String	audioAnnouncer;
	@DatabaseField
	private String	audioType;
	@DatabaseField
	private String	audioMode;
	@DatabaseField
	private String	audioFrequency;
	@DatabaseField
	private String	audioVersion;
	@DatabaseField
	private String	audioBitRate;
	@DatabaseField
	private String	audioParent;
	@DatabaseField
	private String	audioTime;
	@DatabaseField
	private String	audioSize;
	@DatabaseField
	private String	audioURLPath;
	@DatabaseField
	private String	audioPreCheckURLPath;

	public String getBookId(){
		return bookId;
	}

	public void setBookId(String bookId){
		this.bookId = bookId;
	}

	public String getAudioId(){
		return audioId;
	}

	public void setAudioId(String audioId){
		this.audioId = audioId;
	}

	public String getBookName(){
		return bookName;
	}

	public void setBookName(String bookName){
		this.bookName = bookName;
	}

	public String getBSize(){
		return bSize;
	}

	public void setBSize(String bSize){
		this.bSize = bSize;
	}

	/**
	 * Spelled with a lower-case b, unlike getBSize; callers must use this exact spelling.
	 */
	public String getbImageCode(){
		return bImageCode;
	}

	public void setbImageCode(String bImageCode){
		this.bImageCode = bImageCode;
	}

	public String getIdx(){
		return idx;
	}

	public void setIdx(String idx){
		this.idx = idx;
	}

	public String getCurMilliTime(){
		return curMilliTime;
	}

	public void setCurMilliTime(String curMilliTime){
		this.curMilliTime = curMilliTime;
	}

	/**
	 * The date has a setter but no getter here; its text format is whatever the caller passes.
	 */
	public void setDate(String date){
		this.date = date;
	}

	public void setAudioName(String audioName){
		this.audioName = audioName;
	}

	public void setAudioLocalPath(String audioLocalPath){
		this.audioLocalPath = audioLocalPath;
	}

	public String getAudioAuthor(){
		return audioAuthor;
	}

	public void setAudioAuthor(String audioAuthor){
		this.audioAuthor = audioAuthor;
	}

	public String getAudioAnnouncer(){
		return audioAnnouncer;
	}

	public void setAudioAnnouncer(String audioAnnouncer){
		this.audioAnnouncer = audioAnnouncer;
	}

	public void setAudioType(String audioType){
		this.audioType = audioType;
	}

	public void setAudioMode(String audioMode){
		this.audioMode = audioMode;
	}

	public void setAudioFrequency(String audioFrequency){
		this.audioFrequency = audioFrequency;
	}

	public void setAudioVersion(String audioVersion){
		this.audioVersion = audioVersion;
	}

	public void setAudioBitRate(String audioBitRate){
		this.audioBitRate = audioBitRate;
	}

	public void setAudioParent(String audioParent){
		this.audioParent = audioParent;
	}

	public void setAudioTime(String audioTime){
		this.audioTime = audioTime;
	}

	public void setAudioSize(String audioSize){
		this.audioSize = audioSize;
	}

	public void setAudioURLPath(String audioURLPath){
		this.audioURLPath = audioURLPath;
	}

	public void setAudioPreCheckURLPath(String audioPreCheckURLPath){
		this.audioPreCheckURLPath = audioPreCheckURLPath;
	}
}
