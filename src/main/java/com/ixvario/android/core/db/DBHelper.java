/*
 * Owns the SQLite database through ORMLite's open helper: on first creation it builds the tables
 * for books, downloaded audio and bookmarks, and on upgrade it applies the one column change it
 * knows. The getters hand out DAO wrappers built lazily and stored in a static map keyed by entity
 * class, so after the first call every helper instance in the process receives that same wrapper.
 */
package com.ixvario.android.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.BookMarkEntity;
import com.ixvario.android.entity.DownLoadAudio;
import com.ixvario.android.util.LogUtils;

import java.sql.SQLException;
import java.util.HashMap;

public class DBHelper extends OrmLiteSqliteOpenHelper{

	// name of sqlite
	private static final String								DB_NAME		= "ixvario.db";
	// version of the database
	private static final int								DB_VERSION	= 4;

	/**
	 * Static, so entries outlive any one helper; each key maps to the wrapper its getter builds,
	 * and the getters cast entries back on read.
	 */
	private static HashMap<Class, BaseDao>					cache		= new HashMap<Class, BaseDao>();
	private BookDao											bookDao;
	private DownLoadAudioDao								downLoadAudioDao;
	private BookMarkDao										bookMarkDao;

	public DBHelper(Context context){
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource){
		try{
			// Tables are created in this order; if one throws, the later ones are skipped and the
			// exception is only printed.
			TableUtils.createTable(connectionSource, BookEntity.class);
			TableUtils.createTable(connectionSource, DownLoadAudio.class);
			TableUtils.createTable(connectionSource, BookMarkEntity.class);
			LogUtils.d("DBHelper", "onCreate...");
		}catch(SQLException e){
			e.printStackTrace();
		}
	}

	/**
	 * Only an upgrade from 1 (to 2 or any later version) alters the schema. Any other pair, such
	 * as 2 to 4, runs no SQL and leaves existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion){
		// 1-->2: execute sql for update bookmark image code field
		if(oldVersion < 2){
			// Existing bookmark rows get NULL in the added column, since no default is given.
			final String sql = "alter table " + "tbl_book_mark_info" + " add " + "bImageCode" + " varchar(200)";
			database.execSQL(sql);
		}
		LogUtils.d("DBHelper", "onUpgrade...oldVersion=" + oldVersion + "," + "newVersion=" + newVersion);
	}

	@Override
	public void close(){
		super.close();
	}

	public BookDao getBookDao() throws SQLException{
		// Reads the cache first and builds only on a miss, wrapping getDao's result once and
		// storing it for later calls.
		bookDao = (BookDao) DBHelper.cache.get(BookEntity.class);
		if(bookDao == null){
			Dao<BookEntity, String> dao = getDao(BookEntity.class);
			bookDao = new BookDao(dao);
			DBHelper.cache.put(BookEntity.class, bookDao);
		}
		return bookDao;
	}

	public DownLoadAudioDao getDownLoadAudioDao() throws SQLException{
		// Same lazy pattern as getBookDao, keyed by DownLoadAudio.class.
		downLoadAudioDao = (DownLoadAudioDao) DBHelper.cache.get(DownLoadAudio.class);
		if(downLoadAudioDao == null){
			Dao<DownLoadAudio, String> dao = getDao(DownLoadAudio.class);
			downLoadAudioDao = new DownLoadAudioDao(dao);
			DBHelper.cache.put(DownLoadAudio.class, downLoadAudioDao);
		}
		return downLoadAudioDao;
	}

	public BookMarkDao getBookMarkDao() throws SQLException{
		// Same lazy pattern, keyed by BookMarkEntity.class.
		bookMarkDao = (BookMarkDao) DBHelper.cache.get(BookMarkEntity.class);
		if(bookMarkDao == null){
			Dao<BookMarkEntity, String> dao = getDao(BookMarkEntity.class);
			bookMarkDao = new BookMarkDao(dao);
			DBHelper.cache.put(BookMarkEntity.class, bookMarkDao);
		}
		return bookMarkDao;
	}
}
