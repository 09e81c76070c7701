/*
 * Wraps ORMLite DAO access for three stores: book records, one note (bookmark) per book, and
 * downloaded audio rows. Every method fetches the helper again through getHelper, gets the DAO it
 * needs from it, and runs one query or write. Most SQL errors are printed and turned into null,
 * false or 0. The book and note save paths check by id and update an existing row; otherwise they
 * insert, first deleting the oldest row once ten are stored. The note* methods build on these to
 * turn an audio entry and its book into a note and to record its play position or current track.
 */
package com.ixvario.android.core;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.ixvario.android.core.db.BookDao;
import com.ixvario.android.core.db.BookMarkDao;
import com.ixvario.android.core.db.DBHelper;
import com.ixvario.android.core.db.DownLoadAudioDao;
import com.ixvario.android.entity.AudioBaseEntity;
import com.ixvario.android.entity.BookEntity;
import com.ixvario.android.entity.BookMarkEntity;
import com.ixvario.android.entity.DownLoadAudio;
import com.ixvario.android.util.DateToolUtil;
import com.ixvario.android.util.JsonUtil;
import com.ixvario.android.util.LogUtils;
import com.ixvario.android.util.ShareData;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库基本业务通用处理
 * 
 */
public class DataBaseService {
	/**
	 * tag：DataBaseService
	 * */
	private static final String TAG = "DataBaseService";
	/**
	 * 数据库操作
	 * */
	private DBHelper helper;
	/**
	 * 文件路径
	 * */
	private static String audioPath = ShareData.AUDIO_DOWNLOAD_PATH;
	/**
	 * Context passed to OpenHelperManager on each getHelper call.
	 */
	private Context context;

	public DataBaseService(Context context) {
		this.context = context;
	}

	/**
	 * Returns the database helper instance.
	 * */
	public DBHelper getHelper() {
		// Each call asks OpenHelperManager for the helper tied to this context and overwrites the
		// cached field, so the earlier value is never reused.
		helper = OpenHelperManager.getHelper(context, DBHelper.class);
		return helper;
	}

	/**
	 * Release the database helper.
	 */
	public void releaseHelper() {
		// Clears the cached field; the next getHelper call fetches the helper again.
		helper = null;
	}

	/**
	 * 通过BookId查询BookEntity 查询voice基本信息
	 * */
	public BookEntity getBookById(String bookId) {
		try {
			DBHelper helper = getHelper();
			BookDao bookDao = helper.getBookDao();
			// A SQLException is logged through LogUtils and reported to the caller as null.
			return bookDao.queryById(bookId);
		} catch (SQLException e) {
			LogUtils.e(TAG, "getBookById error:" + e);
			return null;
		}
	}

	/**
	 * 通过BookEntity存储新选中项存入数据库
	 * */
	public void saveBookEntity(BookEntity bookEntity) {
		try {
			DBHelper helper = getHelper();
			BookDao bkDao = helper.getBookDao();
			// Errors go only to the debug log and a stack trace; the caller gets no signal.
			bkDao.save(bookEntity);
		} catch (SQLException e) {
			Log.d("DataBaseService=============>", "saveBookEntityError");
			e.printStackTrace();
		}
	}

	/**
	 * Saves one download row through the DAO's save; SQL errors are printed and dropped.
	 */
	public void saveDownloadAudio(DownLoadAudio audio) {
		DBHelper helper = getHelper();
		try {
			DownLoadAudioDao downLoadAudioDao = helper.getDownLoadAudioDao();

			downLoadAudioDao.save(audio);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取下载数据列表
	 * */
	public List<DownLoadAudio> getDownLoadAudioList(String bookId) {

		DBHelper helper = getHelper();
		// Stays null if the query throws, so callers must handle null as well as an empty list.
		List<DownLoadAudio> downLoadAudioList = null;
		try {
			DownLoadAudioDao downLoadAudioDao = helper.getDownLoadAudioDao();
			QueryBuilder<DownLoadAudio, String> queryBuilder = downLoadAudioDao
					.getDao().queryBuilder();
			// 获取封面图书的AudioList里的所有数据
			queryBuilder.where().eq("bookId", bookId);
			// 根据audioId字段进行排序
			queryBuilder.orderBy("audioId", true);
			// Returns the rows whose bookId matches, ordered ascending by audioId.
			downLoadAudioList = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return downLoadAudioList;
	}

	/**
	 * True only when a row matches both bookId and audioId; any exception, not only a
	 * SQLException, yields false.
	 */
	public boolean checkDownloadAudio(String audioId, String bookId) {
		QueryBuilder<DownLoadAudio, String> queryBuilder = null;
		boolean exist = false;
		try {
			DBHelper helper = getHelper();
			DownLoadAudioDao downLoadAudioDao = helper.getDownLoadAudioDao();
			queryBuilder = downLoadAudioDao.getDao().queryBuilder();
			Where<DownLoadAudio, String> where = queryBuilder.where();
			where.eq("bookId", bookId);
			where.and();
			where.eq("audioId", audioId);
			if (queryBuilder.countOf() > 0) {
				exist = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exist;
	}

	public void updateDownAudioStatus(String audioId, String downloadStatus) {
		DBHelper helper = getHelper();
		try {
			DownLoadAudioDao downLoadAudioDao = helper.getDownLoadAudioDao();
			// Read-modify-write: loads the row by audioId, changes only its status, and writes the
			// whole row back.
			DownLoadAudio audio = downLoadAudioDao.queryById(audioId);
			audio.setDownloadStatus(downloadStatus);
			downLoadAudioDao.update(audio);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void delDownAudioByAudioId(String audioId, Context context) {
		DBHelper helper = getHelper();
		try {
			DownLoadAudioDao downLoadAudioDao = helper.getDownLoadAudioDao();
			// Deletes the single row keyed by audioId.
			downLoadAudioDao.deleteById(audioId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void delDownAudioByBookId(String bookId, Context context) {
		// Rows are gathered first through getDownLoadAudioList and then removed in one batch
		// delete; any exception from the delete is caught and printed.
		List<DownLoadAudio> downLoadAudioList = getDownLoadAudioList(bookId);
		// 获取数据库操作
		DBHelper helper = getHelper();
		try {
			DownLoadAudioDao audioDao = helper.getDownLoadAudioDao();
			audioDao.delete(downLoadAudioList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***************** 笔记的查询、添加、修改 ******************************/
	/**
	 * 根据bookId查询笔记
	 * */
	public BookMarkEntity getBookMarkBybookId(String bookId) {
		// 获取数据库操作
		DBHelper helper = getHelper();
		BookMarkEntity entity = null;
		try {
			BookMarkDao dao = helper.getBookMarkDao();
			QueryBuilder<BookMarkEntity, String> queryBuilder = dao.getDao()
					.queryBuilder();
			queryBuilder.where().eq("bookId", bookId);
			// First row for the book, or null when none exists or the query fails; saveBookMark
			// keeps one note per bookId, so the first is normally the only one.
			entity = queryBuilder.queryForFirst();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return entity;
	}

	/**
	 * 是否存在笔记
	 * */
	public boolean checkBookMarkExist(String bookId) {
		DBHelper helper = getHelper();
		try {
			BookMarkDao dao = helper.getBookMarkDao();
			QueryBuilder<BookMarkEntity, String> queryBuilder = dao.getDao()
					.queryBuilder();
			queryBuilder.where().eq("bookId", bookId);
			// Counts matching rows rather than loading them; a SQLException gives false.
			if (queryBuilder.countOf() > 0) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取笔记数量
	 * */
	public int getBookMarkCount() {
		DBHelper helper = getHelper();
		try {
			BookMarkDao dao = helper.getBookMarkDao();
			QueryBuilder<BookMarkEntity, String> queryBuilder = dao.getDao()
					.queryBuilder();
			// countOf runs a separate COUNT query each time, so a non-empty table is counted
			// twice; the long result is cast to int, and 0 is returned for an empty table or on
			// error.
			if (queryBuilder.countOf() > 0)
				return (int) queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获取日期最早的笔记
	 * */
	public BookMarkEntity getEarliestMark() {
		// Ascending date, first row, gives the earliest-dated note. Returns null when there are
		// none.
		DBHelper helper = getHelper();
		BookMarkEntity entity = null;
		try {
			BookMarkDao dao = helper.getBookMarkDao();
			QueryBuilder<BookMarkEntity, String> queryBuilder = dao.getDao()
					.queryBuilder();
			queryBuilder.orderBy("date", true);
			entity = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();

		}
		return entity;
	}

	/**
	 * 删除选中的笔记
	 * */
	public void delBookMarkById(BookMarkEntity entity) {
		DBHelper helper = getHelper();
		try {
			BookMarkDao bookMarkDao = helper.getBookMarkDao();
			// Any exception is caught and ignored without logging.
			bookMarkDao.delete(entity);
		} catch (Exception e) {

		}
	}

	/**
	 * 插入新的笔记
	 * */
	public void insertBookMark(BookMarkEntity entity) {
		DBHelper helper = getHelper();
		try {
			BookMarkDao bookMarkDao = helper.getBookMarkDao();
			// As in delBookMarkById, any exception is dropped silently.
			bookMarkDao.save(entity);
		} catch (Exception e) {

		}
	}

	public void updateBookMark(BookMarkEntity entity) {
		DBHelper helper = getHelper();
		try {
			BookMarkDao bookMarkDao = helper.getBookMarkDao();
			bookMarkDao.update(entity);
			// Logs the stored play position after the update.
			Log.d("noteCurrPlayTime==========>", "bookMarkEntity"
					+ entity.getCurMilliTime());

		} catch (Exception e) {
			e.printStackTrace();
			Log.d("updateBookMark", "bookMarkEntityError");
		}
	}

	/**
	 * Upsert keyed by bookId, with a cap of ten notes. A null entity or a null or empty bookId
	 * does nothing. Example: with ten notes for other books and a new bookId, the count 10 is >=
	 * 10, so the earliest-dated note is deleted and the new one inserted, leaving ten. An existing
	 * bookId is updated whatever the count.
	 */
	public void saveBookMark(BookMarkEntity entity) {
		if (entity != null && entity.getBookId() != null
				&& entity.getBookId().length() > 0) {
			if (checkBookMarkExist(entity.getBookId())) {
				updateBookMark(entity);
			} else {
				// 最多保留10条笔记，超出时删除最早的一条
				if (getBookMarkCount() >= 10) {
					BookMarkEntity earliestMark = getEarliestMark();
					if (earliestMark != null) {
						delBookMarkById(earliestMark);
					}
				}
				insertBookMark(entity);
			}
		}
	}

	/******************************* 笔记的查询、添加、修改 结束 **************************************/

	/******************************* 书籍的查询、添加、修改 *****************************************/
	/** 更新书籍 */
	public void updateBook(BookEntity entity) {
		// Exceptions are swallowed silently, as in delBookById.
		DBHelper helper = getHelper();
		try {
			BookDao bookDao = helper.getBookDao();
			bookDao.update(entity);
		} catch (Exception e) {

		}
	}

	public void delBookById(BookEntity entity) {
		DBHelper helper = getHelper();
		try {
			BookDao bookDao = helper.getBookDao();
			bookDao.delete(entity);
		} catch (Exception e) {

		}
	}

	/**
	 * Ascending BAddDate, first row, gives the earliest-added book, not the latest. Returns null
	 * for an empty table or on error.
	 */
	public BookEntity getEarliestBook() {
		DBHelper helper = getHelper();
		BookEntity entity = null;
		try {
			BookDao dao = helper.getBookDao();
			QueryBuilder<BookEntity, String> queryBuilder = dao.getDao()
					.queryBuilder();
			queryBuilder.orderBy("BAddDate", true);
			entity = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();

		}
		return entity;
	}

	/**
	 * Uses the same double countOf as getBookMarkCount: 0 for an empty table or on a SQLException.
	 */
	public int getBookCount() {
		DBHelper helper = getHelper();
		try {
			BookDao dao = helper.getBookDao();
			QueryBuilder<BookEntity, String> queryBuilder = dao.getDao()
					.queryBuilder();
			if (queryBuilder.countOf() > 0)
				return (int) queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public boolean checkBookExist(String bookId) {
		DBHelper helper = getHelper();
		try {
			BookDao dao = helper.getBookDao();
			QueryBuilder<BookEntity, String> queryBuilder = dao.getDao()
					.queryBuilder();
			// Books are matched on the BIdNo column, the same id saveBook checks.
			queryBuilder.where().eq("BIdNo", bookId);
			if (queryBuilder.countOf() > 0) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same upsert-with-cap rule as saveBookMark, keyed by BIdNo. A known id is updated. A new one
	 * is inserted after the book with the earliest BAddDate is removed once ten are stored, so 10
	 * stored plus 1 new gives 10 again.
	 */
	public void saveBook(BookEntity entity) {
		if (entity != null && entity.getBIdNo() != null
				&& entity.getBIdNo().length() > 0) {
			if (checkBookExist(entity.getBIdNo())) {
				updateBook(entity);
			} else {
				// 最多保留10本书，超出时删除最早添加的一本
				if (getBookCount() >= 10) {
					BookEntity earliestBook = getEarliestBook();
					if (earliestBook != null) {
						delBookById(earliestBook);
					}
				}
				saveBookEntity(entity);
			}
		}
	}

	/******************************** 书籍的查询、添加、修改 结束 ****************************************/

	public List<BookMarkEntity> getBookMarkList() {
		DBHelper helper = getHelper();
		// Null when the query fails, and an empty list when there are no notes.
		List<BookMarkEntity> markList = null;
		try {
			BookMarkDao dao = helper.getBookMarkDao();
			// Ascending date: the last bookmark is the one noted last.
			markList = dao.getDao().queryBuilder().orderBy("date", true).query();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return markList;
	}

	/**
	 * Audio to BookMarkEntity
	 * 
	 * @param audioEntity
	 * @param book
	 * @return BookMarkEntity
	 */
	public BookMarkEntity audioToBookMarkEntity(AudioBaseEntity audioEntity, BookEntity book) {
		// Copies the audio's playback fields and the book's descriptive fields into a new note;
		// idx, curMilliTime and date are left for the caller to set. Both arguments are
		// dereferenced, so neither may be null.
		BookMarkEntity bookMarkEntity = new BookMarkEntity();

		bookMarkEntity.setAudioId(audioEntity.getAudioId());
		bookMarkEntity.setBookId(book.getBIdNo());
		// BSize takes the book's BAudioTimeScaleNo value, not an audio size.
		bookMarkEntity.setBSize(book.getBAudioTimeScaleNo());
		bookMarkEntity.setbImageCode(book.getBImageCode());
		bookMarkEntity.setBookName(book.getBNameCode());
		bookMarkEntity.setAudioAnnouncer(book.getBAnnouncerNameCode());
		bookMarkEntity.setAudioAuthor(book.getBAuthorNameCode());
		bookMarkEntity.setAudioBitRate(audioEntity.getAudioBitRate());
		bookMarkEntity.setAudioFrequency(audioEntity.getAudioFrequency());
		bookMarkEntity.setAudioLocalPath(audioEntity.getAudioLocalPath());
		bookMarkEntity.setAudioMode(audioEntity.getAudioMode());
		bookMarkEntity.setAudioName(audioEntity.getAudioName());
		bookMarkEntity.setAudioParent(audioEntity.getAudioParent());
		bookMarkEntity.setAudioPreCheckURLPath(audioEntity.getAudioPreCheckURLPath());
		// Numeric size and time are stored as strings via String.valueOf.
		bookMarkEntity.setAudioSize(String.valueOf(audioEntity.getAudioSize()));
		bookMarkEntity.setAudioTime(String.valueOf(audioEntity.getAudioTime()));
		bookMarkEntity.setAudioType(audioEntity.getAudioType());
		bookMarkEntity.setAudioURLPath(audioEntity.getAudioURLPath());
		bookMarkEntity.setAudioVersion(audioEntity.getAudioVersion());

		return bookMarkEntity;
	}

	public List<BookEntity> getDownloadBookEntityByBookId() {

		File file = new File(audioPath);
		// Each entry name under the download directory is taken as a bookId; File.list returns
		// null when the path is not a readable directory, and the result is then an empty list.
		String[] downloadBookId = file.list();
		List<BookEntity> bookList = new ArrayList<BookEntity>();
		if (downloadBookId != null)
			for (String bookId : downloadBookId) {
				// 通过BookId获取BookEntity
				BookEntity book = getBookById(bookId);
				// Entries with no stored book are skipped, so the list can be shorter than the
				// directory listing.
				if (book != null) {
					bookList.add(book);
				}
			}
		return bookList;
	}

	/**
	 * 笔记服务，也就是往数据库添加一条记录。
	 * 
	 * @param audioEntity
	 * @param idx
	 * @param bookEntity
	 */
	public void noteMarkService(AudioBaseEntity audioEntity, int idx, BookEntity bookEntity) {
		// The new note starts at position 0 with today's date. Through saveBookMark it replaces
		// any existing note for the book, or for a new book it may evict the oldest note.
		BookMarkEntity entity = audioToBookMarkEntity(audioEntity, bookEntity);
		entity.setIdx(String.valueOf(idx));
		entity.setCurMilliTime(String.valueOf(0)); // 默认出来补位全部在0位置开始
		// 备注日期
		entity.setDate(DateToolUtil.getDateFormatFromNow(0));
		// 添加笔记入库
		saveBookMark(entity);
		try {
			// Prints the stored note as JSON; a failure here only prints its stack trace and does
			// not undo the save.
			System.out.println(JsonUtil.toJson(getBookMarkBybookId(bookEntity.getBIdNo())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps record of the current play time of the audio.
	 * 
	 * @param audioEntity
	 * @param currentPlayedTime
	 * @param idx
	 * @param bIdNo
	 * @param book
	 */
	public void noteCurrPlayTime(AudioBaseEntity audioEntity, int currentPlayedTime, int idx,
			String bIdNo, BookEntity book) {
		// Positions of 0 or less are ignored, so a track that has not started never overwrites a
		// saved position.
		if (currentPlayedTime > 0) {
			// 如果存在笔记，则更新唯一的笔记状态。没有则根据最后的音频生成一个笔记
			BookMarkEntity noteEntity = getBookMarkBybookId(bIdNo);
			// The existing-note branch changes only curMilliTime and keeps the note's idx, audio
			// and date; the other branch builds a full note from audioEntity and book with the
			// current date.
			if (checkBookMarkExist(bIdNo)) {
				// 更新音频的最后毫秒值 currentPlayedTime
				noteEntity.setCurMilliTime(String.valueOf(currentPlayedTime));
				// 重新更新音频的播放位置记录
				Log.d("noteCurrPlayTime==========>", "bookMarkEntity");
				updateBookMark(noteEntity);
				// Re-read after the update so the printed values come from the database.
				noteEntity = getBookMarkBybookId(bIdNo);
				System.out.println(noteEntity.getBookName() + ":"
						+ noteEntity.getIdx() + ":"
						+ noteEntity.getCurMilliTime());
			} else {
				BookMarkEntity entity = audioToBookMarkEntity(audioEntity, book);
				entity.setIdx(String.valueOf(idx));
				entity.setCurMilliTime(String.valueOf(currentPlayedTime));
				entity.setDate(DateToolUtil.getDateFormatFromNow(0));
				saveBookMark(entity);
			}
		}
	}

	public void noteCurrPlayAudio(String bIdNo, int idx, String audioId) {
		// An idx of 0 or less leaves the note untouched. Otherwise the method relies on a note
		// already stored for bIdNo and changes only idx and audioId, keeping the play position.
		if (idx > 0) {
			BookMarkEntity noteEntity = getBookMarkBybookId(bIdNo);
			noteEntity.setIdx(String.valueOf(idx)); // 修改下一曲位置
			noteEntity.setAudioId(audioId);
			Log.d("noteCurrPlayAudio==========>", "bookMarkEntity");

			updateBookMark(noteEntity);

		}
	}

}
