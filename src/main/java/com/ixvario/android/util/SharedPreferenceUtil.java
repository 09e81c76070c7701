/*
 * Persists cached server responses, a list position, the logged-in user and recent search keywords
 * in two private preference files, "data" and "ixvario_login", turning objects into JSON with
 * JsonUtil. The four response caches share one pattern. Save serializes the response and commits
 * it synchronously. Get parses the stored string back and yields null if that throws. The user
 * methods also copy the user's ids into ShareData.uid and ShareData.pwd, so the rest of the app
 * can read them without touching storage.
 */
package com.ixvario.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixvario.android.core.ApplicationController;
import com.ixvario.android.entity.ResponseEntity;
import com.ixvario.android.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences操作工具类,用于读取/保存应用程序配置属性和数据缓存
 *
 */
public class SharedPreferenceUtil {
	
	/**
	 * Resolved once, when the class is loaded, so the ApplicationController instance must exist
	 * before any method here is first called.
	 */
	private static Context context = ApplicationController.getInstance().getApplicationContext();
	
	public static void saveBookCity(ResponseEntity response){
		try {
			SharedPreferences.Editor sharedata = context.
					getSharedPreferences("data", Context.MODE_PRIVATE).edit();
			// If toJson throws, the catch skips commit and the previously stored value stays.
			sharedata.putString("bookCity", JsonUtil.toJson(response));
			// commit writes to disk synchronously on the calling thread; its boolean result is
			// ignored.
			sharedata.commit();}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static ResponseEntity getBookCity(){
		ResponseEntity response = null; 
		try {
			String json = context.getSharedPreferences("data", Context.MODE_PRIVATE).getString(
					"bookCity", null);
			
			// A missing key hands null to jsonToObject; anything that call throws is caught and
			// null is returned.
			response = JsonUtil.jsonToObject(json, ResponseEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	public static void saveClassList(ResponseEntity response){
		try {
			SharedPreferences.Editor sharedata = context.
					getSharedPreferences("data", Context.MODE_PRIVATE).edit();
			sharedata.putString("classList", JsonUtil.toJson(response));
			sharedata.commit();}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static ResponseEntity getClassList(){
		ResponseEntity response = null; 
		try {
			String json = context.getSharedPreferences("data", Context.MODE_PRIVATE).getString(
					"classList", null);
			
			response = JsonUtil.jsonToObject(json, ResponseEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	public static void saveAnnouncerList(ResponseEntity response){
		try {
			SharedPreferences.Editor sharedata = context.
					getSharedPreferences("data", Context.MODE_PRIVATE).edit();
			sharedata.putString("announcerList", JsonUtil.toJson(response));
			sharedata.commit();}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static ResponseEntity getAnnouncerList(){
		ResponseEntity response = null; 
		try {
			String json = context.getSharedPreferences("data", Context.MODE_PRIVATE).getString(
					"announcerList", null);
			
			response = JsonUtil.jsonToObject(json, ResponseEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	public static void savePaiHanglist(ResponseEntity response){
		try {
			SharedPreferences.Editor sharedata = context.
					getSharedPreferences("data", Context.MODE_PRIVATE).edit();
			sharedata.putString("paiHanglist", JsonUtil.toJson(response));
			sharedata.commit();}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static ResponseEntity getPaiHanglist(){
		ResponseEntity response = null; 
		try {
			String json = context.getSharedPreferences("data", Context.MODE_PRIVATE).getString(
					"paiHanglist", null);
			
			response = JsonUtil.jsonToObject(json, ResponseEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
 
	public static void savePosition(int position){
			
			SharedPreferences.Editor sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
			sharedata.putInt("position", position);
			sharedata.commit();
	}
	
	public static int getPosition(){
		// Returns 0 when no position has been saved.
		int num = context.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("position",0);
		return num;
	}
	
	public static void saveUser(UserEntity user) {
		// The ids are copied into ShareData before writing, so they change even if the
		// serialization below fails.
		ShareData.uid = user.getKid();
		ShareData.pwd = user.getPid();
		
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("ixvario_login",
						Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		try {
			editor.putString("user", JsonUtil.toJson(user));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a failed toJson, committing an editor with no changes.
		editor.commit();
	}
	
	public static UserEntity getUser(){
		String json = context.getSharedPreferences("ixvario_login", Context.MODE_PRIVATE)
				.getString("user", null);
		UserEntity user;
		// Returns null when no user is stored or parsing throws; the ShareData ids are refreshed
		// only on success.
		if (json != null) {
			try {
				user = JsonUtil.jsonToObject(json, UserEntity.class);
				ShareData.uid = user.getKid();
				ShareData.pwd = user.getPid();
				return user;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
		
	}
	
	public static void deleteUser(){
		SharedPreferences sharedPreferences = context
		.getSharedPreferences("ixvario_login",
				Context.MODE_PRIVATE);
		// Cleared to null, unlike the empty-string start values in ShareData.
		ShareData.uid = null;
		ShareData.pwd = null;
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("user", null);
		// clear() is applied first on commit, so every key in "ixvario_login" is removed.
		editor.clear().commit();
	}
	
	
	public static void saveSearchKeyWord(String keyWord) {

		List<String> list = getSearchList();

		// A keyword already in the list is not added again, so repeating a search leaves its
		// position unchanged.
		if (!list.contains(keyWord)) {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("data", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			try {
				list.add(keyWord);
				// Only the last five are kept: [a,b,c,d,e] plus f is stored as [b,c,d,e,f].
				if (list.size() > 5) {
					list = list.subList(list.size() - 5, list.size());
				}
				editor.putString("searchList", JsonUtil.toJson(list));
				editor.commit();
			} catch (Exception e) {
				Log.d("saveSearchKeyWord================>", "Exception");
				e.printStackTrace();
			}

		}
	}
	
	public static List<String> getSearchList(){
		String json = context.getSharedPreferences("data", Context.MODE_PRIVATE)
				.getString("searchList", null);
		// A missing key or a parsing failure falls through to a new empty list.
		if (json != null) {
			try {
				return JsonUtil.jsonToList(json, String.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return new ArrayList<String>();
		
	}
	
	

}
