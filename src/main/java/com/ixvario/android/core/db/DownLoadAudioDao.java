package com.ixvario.android.core.db;

import com.j256.ormlite.dao.Dao;
import com.ixvario.android.entity.DownLoadAudio;

public class DownLoadAudioDao extends BaseDao<DownLoadAudio, String>{

	/**
	 * the BaseDao provide the main method for downloaded audio's CRUD
	 * 
	 * @param dao
	 */
	public DownLoadAudioDao(Dao<DownLoadAudio, String> dao){
		super(dao);
	}

}
