package com.ixvario.android.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A chapter queued for or kept from download, persisted in tbl_download_audio and keyed by its
 * audio id. downloadStatus is "1" done, "0" downloading, "-1" failed.
 */
@DatabaseTable(tableName = "tbl_download_audio")
public class DownLoadAudio implements Serializable{

	@DatabaseField(id = true)
	private String	audioId;
	@DatabaseField
	private String	audioName;
	@DatabaseField
	private String	audioSize;
	@DatabaseField
	private String	bookId;
	@DatabaseField
	private String	downloadStatus;
	@DatabaseField
	private String	timeSize;
	@DatabaseField
	private String	audioFree;

	public String getAudioId(){
		return audioId;
	}

	public void setAudioId(String audioId){
		this.audioId = audioId;
	}

	public String getAudioName(){
		return audioName;
	}

	public void setAudioName(String audioName){
		this.audioName = audioName;
	}

	public String getAudioSize(){
		return audioSize;
	}

	public void setAudioSize(String audioSize){
		this.audioSize = audioSize;
	}

	public String getBookId(){
		return bookId;
	}

	public void setBookId(String bookId){
		this.bookId = bookId;
	}

	public String getDownloadStatus(){
		return downloadStatus;
	}

	public void setDownloadStatus(String downloadStatus){
		this.downloadStatus = downloadStatus;
	}

	public String getTimeSize(){
		return timeSize;
	}

	public void setTimeSize(String timeSize){
		this.timeSize = timeSize;
	}

	public String getAudioFree(){
		return audioFree;
	}

	public void setAudioFree(String audioFree){
		this.audioFree = audioFree;
	}

	/**
	 * The download queue matches chapters by audio id, so a rebuilt entity finds its queued twin.
	 */
	@Override
	public boolean equals(Object o){
		return o instanceof DownLoadAudio && audioId != null && audioId.equals(((DownLoadAudio) o).audioId);
	}

	@Override
	public int hashCode(){
		return audioId == null ? 0 : audioId.hashCode();
	}
}
