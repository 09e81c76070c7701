/*
 * Tests DataBaseService's bookmark table in two ways. The first checks the cap of ten bookmarks: a
 * new book saved past the cap evicts the bookmark with the earliest date, while re-saving a known
 * book only updates its row. The second builds a version-1 database by hand, without the
 * bImageCode column, and checks that after DataBaseService opens it a bookmark's cover is stored
 * and read back.
 */
package com.ixvario.android.core;

import android.database.sqlite.SQLiteDatabase;

import com.ixvario.android.AppTestSupport;
import com.ixvario.android.entity.BookMarkEntity;
import com.j256.ormlite.field.DatabaseField;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class DataBaseServiceTest extends AppTestSupport {

	/**
	 * Index and play time are fixed, so in these tests only the book id and the date vary.
	 */
	private static BookMarkEntity mark(String bookId, String date) {
		BookMarkEntity mark = new BookMarkEntity();
		mark.setBookId(bookId);
		mark.setIdx("1");
		mark.setCurMilliTime("0");
		mark.setDate(date);
		return mark;
	}

	@Test
	public void aNewBookPastTenBookmarksReplacesTheOldestOne() {
		DataBaseService db = new DataBaseService(app);
		// The smallest minute values are 5 for B3 and then 9 for B7, so B3 starts out as the
		// oldest bookmark.
		int[] minutes = { 30, 12, 45, 5, 50, 21, 38, 9, 17, 26 };
		for (int i = 0; i < minutes.length; i++) {
			db.saveBookMark(mark("B" + i, String.format("2024-05-01 10:%02d:00", minutes[i])));
		}
		// B3 already exists, so the count stays at 10 and its later date makes B7 (minute 9) the
		// oldest.
		db.saveBookMark(mark("B3", "2024-05-02 09:00:00"));
		assertEquals(10, db.getBookMarkCount());
		// NEW is an eleventh book, so the oldest entry, B7, is dropped and the count is still 10.
		db.saveBookMark(mark("NEW", "2024-05-02 10:00:00"));
		assertEquals(10, db.getBookMarkCount());
		assertNull(db.getBookMarkBybookId("B7"));
		assertNotNull(db.getBookMarkBybookId("B3"));
		assertNotNull(db.getBookMarkBybookId("NEW"));
	}

	@Test
	public void aVersionOneDatabaseUpgradedToTheCurrentOneKeepsBookmarkCovers() {
		// version 1: the bookmark table had every column but bImageCode
		StringBuilder columns = new StringBuilder("bookId VARCHAR PRIMARY KEY");
		// The old schema is derived by reflection from the entity's @DatabaseField fields. Every
		// field becomes a VARCHAR column except bookId, which is the primary key, and bImageCode,
		// which is left out.
		for (Field f : BookMarkEntity.class.getDeclaredFields()) {
			if (f.isAnnotationPresent(DatabaseField.class) && !f.getName().equals("bookId") && !f.getName().equals("bImageCode")) {
				columns.append(", ").append(f.getName()).append(" VARCHAR");
			}
		}
		// The file is written at the app's own database path and closed before DataBaseService is
		// built, so the service opens a database already at version 1.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("ixvario.db"), null);
		old.execSQL("CREATE TABLE tbl_book_mark_info (" + columns + ")");
		old.setVersion(1);
		old.close();
		DataBaseService db = new DataBaseService(app);
		BookMarkEntity mark = mark("BK1001", "2024-05-01 10:00:00");
		mark.setbImageCode("cover.png");
		db.saveBookMark(mark);
		// Reading the cover back shows the table gained a bImageCode column when the service
		// opened the old file.
		assertEquals("cover.png", db.getBookMarkBybookId("BK1001").getbImageCode());
	}
}
