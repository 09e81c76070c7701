/*
 * Serializable holder of one audio item's metadata: identity, local and remote file paths,
 * descriptive tags, owning book, duration and size. Each field is read and written only through
 * its getter and setter pair, with no checks or conversion, so whatever a caller stores, null
 * included, comes back unchanged. Every field except time and size is a String.
 */
package com.ixvario.android.entity;

import java.io.Serializable;

/**
 * the base audio info
 */
public class AudioBaseEntity implements Serializable{

	/**
	 * No equals or hashCode override exists here, so two instances with the same audioId are still
	 * distinct keys in sets and maps.
	 */
	private String	audioId;
	private String	audioName;
	private String	audioLocalPath;
	private String	audioAuthor;
	private String	audioAnnouncer;
	private String	audioType;		// mp3/wma
	private String	audioMode;		// tap_center / ..
	private String	audioFrequency;	// Hz
	private String	audioVersion;	// MPEG1 Layer-1...
	private String	audioBitRate;	// kbps
	private String	audioParent;	// parent name/id for hierarchy management
	
	private String bookId;	//the corresponding book id for the audio

	private long	audioTime;		// The total playback time of the flattened stream,
	
	private long	audioSize;	// the audio file size
	private String	audioURLPath;

	/**
	 * Kept as a separate path from audioURLPath; both are plain strings with no link between them
	 * enforced here.
	 */
	private String audioPreCheckURLPath;	//the path checked before accessing the audioURLPath file
	
	/**
	 * Time and size are long primitives, so unset values read as 0 rather than null; callers
	 * cannot tell unknown from zero.
	 */
	public long getAudioTime(){
		return audioTime;
	}

	public void setAudioTime(long audioTime){
		this.audioTime = audioTime;
	}

	public long getAudioSize(){
		return audioSize;
	}

	public void setAudioSize(long audioSize){
		this.audioSize = audioSize;
	}

	public String getAudioURLPath(){
		return audioURLPath;
	}

	public void setAudioURLPath(String audioURLPath){
		this.audioURLPath = audioURLPath;
	}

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

	public String getAudioLocalPath(){
		return audioLocalPath;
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

	public String getAudioType(){
		return audioType;
	}

	public void setAudioType(String audioType){
		this.audioType = audioType;
	}

	public String getAudioMode(){
		return audioMode;
	}

	public void setAudioMode(String audioMode){
		this.audioMode = audioMode;
	}

	public String getAudioFrequency(){
		return audioFrequency;
	}

	public void setAudioFrequency(String audioFrequency){
		this.audioFrequency = audioFrequency;
	}

	public String getAudioVersion(){
		return audioVersion;
	}

	public void setAudioVersion(String audioVersion){
		this.audioVersion = audioVersion;
	}

	public String getAudioBitRate(){
		return audioBitRate;
	}

	public void setAudioBitRate(String audioBitRate){
		this.audioBitRate = audioBitRate;
	}

	public String getAudioParent(){
		return audioParent;
	}

	public void setAudioParent(String audioParent){
		this.audioParent = audioParent;
	}

	public String getAudioPreCheckURLPath(){
		return audioPreCheckURLPath;
	}

	public void setAudioPreCheckURLPath(String audioPreCheckURLPath){
		this.audioPreCheckURLPath = audioPreCheckURLPath;
	}

	/**
	 * Links this audio to a book only by id string; nothing here checks that such a book exists.
	 */
	public String getBookId(){
		return bookId;
	}

	public void setBookId(String bookId){
		this.bookId = bookId;
	}
	
}
