/*
 * Loads the classpath resource /constants.properties once, when getInstance first builds the
 * single instance, and serves its values through one getter per key. The Properties object is
 * static and shared, and calling init again replaces it with a fresh load. Getters return null for
 * absent keys, the boolean getters give false, and the int getters throw NumberFormatException.
 */
package com.ixvario.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Constants {
	private static Properties props=null;
	private static Constants constants=null;
	/**
	 * Synchronized so that two threads cannot both see null and each build an instance that
	 * reloads the file.
	 */
	public synchronized static Constants getInstance()
	{
		if(constants!=null)
		{
			return constants;
		}
		else
		{
			constants=new Constants();
			return constants;
		}
	}
	
	private Constants()
	{
		init();
	}
	public void init()
	{
		props=new Properties();
		try {
			// If the resource is absent this stream is null and load throws NullPointerException,
			// which the IOException catch below does not cover; a read error instead leaves props
			// empty or partly filled.
			InputStream in = getClass().getResourceAsStream("/constants.properties");
			props.load(in);
			in.close();
		} catch (IOException e) {}
	}
	public String getPropertites(String key)
	{
		return props.getProperty(key);
	}
	public boolean isDebug()
	{
		boolean bRet = false;
		try
		{
			// parseBoolean returns true only for the text true, ignoring case; a missing key gives
			// false.
			bRet = Boolean.parseBoolean(props.getProperty("debug")); 
		}
		catch(Exception e)
		{}
		return bRet;
	}
	public String getOs()
	{
		return props.getProperty("os");
	}
	
	public String getAppType()
	{
		return props.getProperty("appType");
	}
	
	public String getProduct()
	{
		return props.getProperty("product");
	}
	public String getAgencyId()
	{
		return props.getProperty("agencyId");
	}
	
	public String getAgencyKey()
	{
		return props.getProperty("agencyKey");
	}
	
	public boolean getEncrypOpt()
	{
		return Boolean.parseBoolean(props.getProperty("encrypOpt"));
	}
	
	public int getNetConnectTimeOut()
	{
		return Integer.parseInt(props.getProperty("netConnectTimeOut"));
	}
	
	public int getNetReadTimeOut()
	{
		return Integer.parseInt(props.getProperty("netReadTimeOut"));
	}
	
	public String getUResourceType()
	{
		return props.getProperty("uResourceType");
	}
	
	
	public String getGalleryClickID()
	{
		return props.getProperty("galleryClickID");
	}
	
	public String getHotClickID()
	{
		return props.getProperty("hotClickID");
	}
	
	public String getRankClickID()
	{
		return props.getProperty("rankClickID");
	}
	
	public String getFreeClickID()
	{
		return props.getProperty("freeClickID");
	}
	
	public String getClassClickID()
	{
		return props.getProperty("classClickID");
	}
	
	public String getMainListClickID()
	{
		return props.getProperty("mainListClickID");
	}
	
	/**
	 * Key names do not always match the getter names: this getter reads bookBuy, and
	 * getBookCollectID reads bookCollent, so the file must use those exact spellings.
	 */
	public String getBookBuyID()
	{
		return props.getProperty("bookBuy");
	}
	
	public String getBookClickID()
	{
		return props.getProperty("bookClick");
	}
	
	public String getBookDownloadID()
	{
		return props.getProperty("bookDownload");
	}
	
	public String getBookListenID()
	{
		return props.getProperty("bookListen");
	}
	
	public String getBookCollectID()
	{
		return props.getProperty("bookCollent");
	}
	
	public String getBookSearchID()
	{
		return props.getProperty("bookSearch");
	}
	
	public boolean getUmengOpt()
	{
		return Boolean.parseBoolean(props.getProperty("umengOpt"));
	}
}
