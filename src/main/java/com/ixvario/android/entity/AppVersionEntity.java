package com.ixvario.android.entity;

import java.io.Serializable;

/**
 * A newer version of the app offered by the update check.
 */
public class AppVersionEntity implements Serializable{

	private String	versionName;
	private String	changeLog;
	private String	downloadUrl;
	private int	forceUpdate;

	public String getVersionName(){
		return versionName;
	}

	public String getChangeLog(){
		return changeLog;
	}

	public String getDownloadUrl(){
		return downloadUrl;
	}

	public int getForceUpdate(){
		return forceUpdate;
	}
}
