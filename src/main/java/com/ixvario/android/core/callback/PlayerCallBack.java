package com.ixvario.android.core.callback;

import com.ixvario.android.entity.AudioEntity;

/**
 * Empty adapter for IPlayerCallBack. Every event is ignored unless overridden, so an override with
 * a misspelled signature silently drops that event. It is not abstract, so it can be created
 * directly as a do-nothing listener.
 */
public class PlayerCallBack implements IPlayerCallBack{
	
	/**
	 * update the cunrrent and total durations of one loaded audio file
	 * @param current
	 *            :current playing position
	 * @param totals
	 *            :the total time of the audio
	 */
	public void updateTimes(int current, int totals){
	}

	/**
	 * when there is no wifi
	 */
	public void noWifi(){
	}

	/**
	 * update the audio when media player start playing a new audio file
	 * @param audio
	 */
	public void updateAudio(AudioEntity audio){
	}

	/**
	 * update the play status by getting the current player player
	 * @param state
	 */
	public void updatePlayStatus(int state){
	}

	/**
	 * when begin prepareing player
	 */
	public void prepareBegin(){
	}

	/**
	 * when prepare the player has finished
	 */
	public void prepareEnd(){
	}

	/**
	 * when the audio list has finished playing
	 */
	public void audioListPlayFinish(){
	}
	
	/**
	 * check whether the playing audio'info is the one user chooses
	 * @param position
	 */
	public void validateAudio(int position){
	}
	
	//when there is no internet connection
	public void noIntnetConnection(){
	}
	
	/**
	 * highlight the current playing book's chapter item for paging
	 * @param currentPlayedPosition
	 */
	public void hightlightPlayingItem(int currentPlayedPosition){
	}
	
}
