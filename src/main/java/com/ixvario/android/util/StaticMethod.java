/*
 * Static helpers for an Android app: network and storage checks, device info, download and cache
 * paths, image fetching and saving, text shortening, and view background handling. Storage helpers
 * check whether external storage is mounted and fall back to "/sdcard" when it is not. Resource
 * bitmaps go through readBitMap, which keeps them in a static cache of soft references keyed by
 * resource id. The background helpers build drawables from that cache, record views in a caller's
 * list, and later recycle those views' bitmaps through recycleBackground. setCustomTitle and
 * needDisplayImg keep state in static fields across calls.
 */
package com.ixvario.android.util;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class StaticMethod
{
    private static final String TAG = "StaticMethod";
    /**
     * Set by setCustomTitle, together with ms_title and ms_layout.
     */
    public static ActivityGroup ms_activityGroup;
    public static Context ms_ctx;
    public static int ms_title;
    public static int ms_layout;
    /**
     * Shared by every readBitMap call; the soft references let the system reclaim cached bitmaps
     * under memory pressure.
     */
    private static HashMap<Integer,SoftReference<Bitmap>> imageCache = new HashMap();
    /**
     * Set on the first needDisplayImg call from that call's context and reused afterwards.
     */
    private static SharedPreferences sSettingPref = null;
    public static final String BOOKSHELF_BOOK_KEY = "getBookId";
    public static final String BOOKSHELF_BOOK_TOTAL_KEY = "getTotal";
    public static final String LOCAL_DOWNLOAD_BOOK_PATH = "/sdcard/.soyinkedownload/";
    public static final String LOCAL_DOWNLOAD_IMAGE_PATH = "/sdcard/.ixvario/";

    /**
     * True when the mobile or the Wi-Fi network reports CONNECTED; false when neither does or when
     * there is no connectivity service.
     */
    public static boolean checkNetWorkStatus(Context context) {

        boolean netStatus = false;
        boolean isConnected = false;
        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService( Context.CONNECTIVITY_SERVICE );
        if ( conMan != null ) {
            NetworkInfo.State gprsState = null;
            if ( conMan.getNetworkInfo( ConnectivityManager.TYPE_MOBILE ) != null )
                gprsState = conMan.getNetworkInfo( ConnectivityManager.TYPE_MOBILE ).getState();
            NetworkInfo.State wifiState = null;
            if ( conMan.getNetworkInfo( ConnectivityManager.TYPE_WIFI ) != null )
                wifiState = conMan.getNetworkInfo( ConnectivityManager.TYPE_WIFI ).getState();
            // Compares the state's enum name, so CONNECTING or SUSPENDED count as not connected.
            if ( gprsState != null && gprsState.toString().equals( "CONNECTED" ) )
                isConnected = true;
            if ( wifiState != null && wifiState.toString().equals( "CONNECTED" ) )
                isConnected = true;
            if ( isConnected )
                netStatus = true;
        }
        return netStatus;
    }
    
    /**
     * Width before height, for example "480X800" for a 480 by 800 pixel display.
     */
    public static String getCurScrSize(
            Activity activity )
    {

        DisplayMetrics dm = new DisplayMetrics();
        String str = "";
        // dm was just created, so this branch is always taken.
        if ( dm != null ) {
            activity.getWindowManager().getDefaultDisplay().getMetrics( dm );
            str = dm.widthPixels + "X" + dm.heightPixels;
        }
        return str;

    }
    
    public static String getPhoneInfo()
    {
        // Gives the OS release and the SDK level, for example "2.3.3,10".
        String str = Build.VERSION.RELEASE + "," + Build.VERSION.SDK;
        return str;
    }

    /**
     * Free space on external storage in whole megabytes; integer division rounds down, so under 1
     * MB gives 0.
     */
    public static long getAvailaleSize()
    {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs( path.getPath() );
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize / 1024 / 1024;
    }

    /**
     * Unlike getAvailaleSize, this is an instance method and returns bytes, not megabytes.
     */
    public long getAllSize()
    {

        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs( path.getPath() );
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    public static void setCustomTitle(
            ActivityGroup m_activityGroup,
            int title,
            int layout ) {
        ms_activityGroup = m_activityGroup;
        ms_layout = layout;
        ms_title = title;
        // The feature request must come before setContentView; Android rejects
        // requestWindowFeature once content has been added.
        ms_activityGroup.requestWindowFeature( Window.FEATURE_CUSTOM_TITLE );
        ms_activityGroup.setContentView( ms_layout );
        ms_activityGroup.getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE,
                ms_title );
    }
    
    /**
     * Keeps only the text after the last '/'. For example, "a/b/cover.png" gives
     * "/sdcard/.ixvario/cover.png". Returns null for a null URL or when nothing follows the last
     * slash.
     */
    public static String getImageLocalPathFromUrl( String url )
    {
        String str = null;
        if ( url != null ) {
            String namepart = url.substring( url.lastIndexOf( '/' ) + 1 )
                    .trim();
            // substring never returns null, so only an empty or all-whitespace name after the last
            // slash returns null.
            if ( namepart == null || namepart.equals( "" ) ) {
                return str;
            }
            str = LOCAL_DOWNLOAD_IMAGE_PATH
                    + url.substring( url.lastIndexOf( '/' ) + 1 ).trim();
        }
        return str;
    }
    
    public final static String localDownloadBookPath()
    {
        String SDCardPath;
        // With storage mounted, the fixed constant is used rather than the directory reported by
        // Environment.
        if ( getExternalStorageDirectory() != null
                && !getExternalStorageDirectory().equals( "" ) ) {
            SDCardPath = LOCAL_DOWNLOAD_BOOK_PATH;
        }
        else {
            // Only reached when storage is not mounted, where getSDCardPath gives "/sdcard", so
            // the result is "/sdcard/.soyinkedownload/".
            SDCardPath = getSDCardPath()
                    + "/.soyinkedownload/";
        }
        return SDCardPath;
    }
    
    public final static String localDownloadImagePath()
    {
        String SDCardPath;
        if ( getExternalStorageDirectory() != null
                && !getExternalStorageDirectory().equals( "" ) ) {
            SDCardPath = LOCAL_DOWNLOAD_IMAGE_PATH;
        }
        else {
            // As in localDownloadBookPath, an unmounted card yields "/sdcard/.soyinkedownload/".
            SDCardPath = getSDCardPath()
                    + "/.soyinkedownload/";
        }
        return SDCardPath;
    }
    
    public static String getSDCardPath()
    {
        String strPath = getExternalStorageDirectory();
        // getExternalStorageDirectory returns null when the card is not mounted, so callers always
        // get a path.
        if ( strPath == null )
            strPath = "/sdcard";
        return strPath;
    }
    
    public static String getExternalStorageDirectory()
    {
        String str = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED );
        if ( sdCardExist ) {
            str = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return str;
    }
    
    public static boolean getSDState()
    {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED );
        return sdCardExist;
    }

    public static String getSDPath()
    {
        String strPath = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED );
        if ( sdCardExist ) {
            File sdDir = null;
            sdDir = Environment.getExternalStorageDirectory();
            if ( sdDir != null )
                strPath = sdDir.toString();
        }
        return strPath;

    }
    
    /**
     * A path with no separator is returned whole, since lastIndexOf gives -1 and the substring
     * starts at 0.
     */
    public static String getFileNameFromPath( String path )
    {


        return path.substring( path.lastIndexOf( File.separator ) + 1 );

    }
    
    /**
     * Returns null when the URL is malformed, the request fails or the stream does not decode.
     */
    public static Bitmap getBitmap(
            String imageUrl, String Bid ) {
        Bitmap bitmapp = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL( imageUrl );
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput( true );
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmapp = BitmapFactory.decodeStream( is );
            is.close();
            // A failed save throws an IOException that the catch below handles, so the decoded
            // bitmap is still returned.
            if ( bitmapp != null )
                saveFile( bitmapp, Bid + ".jpg" );
        } catch ( MalformedURLException e ) {
            e.printStackTrace();
        } catch ( IOException e ) {
            e.printStackTrace();
        } finally {
            // also when the fetch throws, as getInputStream does on an HTTP error
            if ( conn != null )
                conn.disconnect();
        }
        return bitmapp;
    }
    
    public static void saveFile( Bitmap bm, String fileName )
            throws IOException {
        // Parent directories are created first so that the FileOutputStream can open the file.
        File dirFile = new File( ShareData.APP_IMAGE_PATH );
        if ( !dirFile.exists() ) {
            dirFile.mkdirs();
        }
        File myCaptureFile = new File( ShareData.APP_IMAGE_PATH + fileName );
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream( myCaptureFile ) );
        // JPEG at quality 80 whatever the file name's extension.
        bm.compress( Bitmap.CompressFormat.JPEG, 80, bos );
        bos.flush();
        bos.close();
    }
    
    public static void DisplayToast(
            String str, Context context ) {					
        Toast toast = Toast.makeText( context, str, Toast.LENGTH_SHORT );
        toast.show();
    }
    
    public static String getUsedSDCardSize()
    {
        String usedsize = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED );
        if ( sdCardExist ) {
            File pathFile = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs( pathFile.getPath() );

            long nTotalBlocks = statfs.getBlockCount();
            long nBlocSize = statfs.getBlockSize();
            long nAvailaBlock = statfs.getAvailableBlocks();
            // Both sizes are converted to whole megabytes before the ratio is taken.
            long nSDTotalSize = nTotalBlocks * nBlocSize / 1024 / 1024;
            long nSDFreeSize = nAvailaBlock * nBlocSize / 1024 / 1024;

            // For example 1000 MB total and 250 MB free give (1 - 0.25) * 100 = "75"; a total
            // under 1 MB makes the ratio 0/0, which is NaN and casts to "0".
            usedsize = String
                    .valueOf(
                            (int) ((1 - (float) nSDFreeSize / (float) nSDTotalSize)
                                    * 100) );
        }
        return usedsize;
    }

    /**
     * Defaults to true when the "download_icon" preference has never been set.
     */
    public static boolean needDisplayImg( Context ctx )
    {
        if (sSettingPref == null)
        {
            sSettingPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        }
        return sSettingPref.getBoolean( "download_icon", true );
    }



    /**
     * Splits on "_" and keeps the first and last parts: "abcdefgh_x" gives "abcde..._x". With
     * three parts the middle one is dropped; any other count keeps only the first part, for
     * example "abc" stays "abc".
     */
    public static String strUtil( String orgName ){
        String[] parts = orgName.split( "_" );
        boolean firstOnly = false;
        String retName = "";
        String first = "";
        String last = "";
        if (parts.length == 2)
        {
            first = parts[0];
            last = parts[1];
        }
        else if (parts.length == 3)
        {
            first = parts[0];
            last = parts[2];
        }
        else
        {
            firstOnly = true;
            first = parts[0];
        }
        // The first part is cut to 5 characters plus "..." only when it is longer than 5.
        if ( first.length() > 5 ) {
            first = first.substring( 0 , 5 );
            first = first + "...";
        }

        if ( !firstOnly ) {
            retName = first + "_" + last;
        }else{
            retName = first + last;
        }
        return retName;
    }
    
    public static String subString(String str){
        String m_str = str;
        // Any string over 3 characters keeps its first 4, so "abcd" becomes "abcd..." and "abc" is
        // unchanged.
        if(m_str.length()>3){
            m_str = m_str.substring(0,4);
            m_str = m_str + "...";
        }
        return m_str;
    }
    
    public static String sub10String(String str){
        String m_str = str;
        // An 11-character string keeps 8 characters and becomes 11 long with "...".
        if(m_str.length()>10){
            m_str = m_str.substring(0,8);
            m_str = m_str + "...";
        }
        return m_str;
    }
    
    public static String sub35Str(String str){
        String m_str = str;
        if(m_str.length()>35){
            m_str = m_str.substring(0,35);
            m_str = m_str + "...";
        }
        return m_str;
    }
    
    public static String sub18Str(String str){
        String m_str = str;
        // Strings over 18 characters keep 14, so a 19-character string becomes 17 long with "...".
        if(m_str.length()>18){
            m_str = m_str.substring(0,14);
            m_str = m_str + "...";
        }
        return m_str;
    }
    
    public static String sub15Str(String str){
        String m_str = str;
        // Strings over 15 characters keep 12, so a 16-character string becomes 15 long with "...".
        if(m_str.length()>15){
            m_str = m_str.substring(0,12);
            m_str = m_str + "...";
        }
        return m_str;
    }
    
  public static String sub55Str(String str){
        
        String m_str = str;
        // Strings over 55 characters keep 56 and get six dots; a 56-character string becomes 62
        // long.
        if(m_str.length()>55){
            m_str = m_str.substring(0,56);
            m_str = m_str + "......";
        }
        return m_str;
    }
    
    /**
     * Returns the subscriber ID. It is null when no SIM is available.
     */
    public static String getSubscriberId(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService
        (Context.TELEPHONY_SERVICE);
        return tm.getSubscriberId();
    }
    
    /**
     * Bitmaps are shared through the cache, so every caller with the same resId gets the same
     * instance. Soft references may be cleared under memory pressure, and recycleBackground may
     * recycle a cached bitmap; in either case the resource is decoded again.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        Bitmap bitmap;
        // A cached entry whose bitmap was cleared or recycled falls through and is decoded again.
        if( imageCache.containsKey(resId) ) {
            bitmap = imageCache.get(resId).get();
            if ( bitmap != null && !bitmap.isRecycled() ) {
                return bitmap;
            }
        }
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitMap = BitmapFactory.decodeStream(is,null,null);
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A failed decode caches a null reference, which the check above skips, so the next call
        // tries to decode again.
        imageCache.put( resId , new SoftReference(bitMap));
        // The local bitMap still holds the bitmap strongly, so this returns the bitmap just
        // decoded.
        bitmap = imageCache.get(resId).get();
        return bitmap;
    }
    
    public static String getABS(String str){
        String mstr = "abs("+str+")";
        return mstr;
    }
    
    /**
     * Recycling an already recycled bitmap is skipped; System.gc only asks the runtime to collect.
     */
    public static void recycleBmp(Bitmap bmp){
	      if (!bmp.isRecycled()) {
	          bmp.recycle();
	          System.gc();
	      }
    }
    
    /**
     * The bitmap comes from the shared cache, so views set from the same resId share one bitmap,
     * and recycling it through one view affects all of them.
     */
    public static void setBackground(Context context , int resId , View view){
        Bitmap bm = StaticMethod.readBitMap( context, resId );
        BitmapDrawable bd = new BitmapDrawable( context.getResources() , bm );
        view.setBackgroundDrawable( bd );
    }
    
    public static  void recycleBackground(View view) {
        	// The background is cleared before its bitmap is recycled, so the view never draws a
        	// recycled bitmap.
        	Drawable d = view.getBackground();  
           view.setBackgroundResource(0);  
           if (d instanceof BitmapDrawable) {  
               BitmapDrawable bd = (BitmapDrawable) d;  
               // Detaches the drawable from the view so it no longer holds a reference to it.
               bd.setCallback(null);  
               bd.getBitmap().recycle();  
           } 
	  }  
    
    public static void setBackgroundCaches(
            Context context, int resId, View view , List listCaches )
    {
        Bitmap bm = StaticMethod.readBitMap( context, resId );
        BitmapDrawable bd = new BitmapDrawable( context.getResources(), bm );
        view.setBackgroundDrawable( bd );
        // The view is recorded so that recycleBackgroundCaches can later recycle its background.
        listCaches.add(view);
    }
    
    /**
     * Unlike setBackgroundCaches, the view is not added to any list, so recycleBackgroundCaches
     * does not reach it.
     */
    public static void setImageBitmapCaches(
            Context context, int resId, ImageView view )
    {
        Bitmap bm = StaticMethod.readBitMap( context, resId );
        BitmapDrawable bd = new BitmapDrawable( context.getResources(), bm );
        view.setImageDrawable( bd );
    }
    
    public static void resetBackgroundCaches(
            Context context , int resId, View view , List listCaches){
        // If the old background came from the same resId, its bitmap is now recycled, and
        // readBitMap sees this and decodes a fresh one.
        recycleBackground( view );
        Bitmap bm = StaticMethod.readBitMap( context, resId );
        BitmapDrawable bd = new BitmapDrawable( context.getResources(), bm );
        view.setBackgroundDrawable( bd );
        listCaches.add(view);
    }
    
    public static void recycleBackgroundCaches(List listCaches){
      for(int i=0;i<listCaches.size();i++){
    	  View view = (View) listCaches.get(i);
          // A view listed twice is harmless: after the first pass its background is null, so the
          // BitmapDrawable branch is skipped.
          recycleBackground(view);
      }
      // The list is emptied so that these views are not recycled again on a later call.
      listCaches.clear();
    }
}
