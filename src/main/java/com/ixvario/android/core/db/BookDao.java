package com.ixvario.android.core.db;

import com.j256.ormlite.dao.Dao;
import com.ixvario.android.entity.BookEntity;

/**
 * Book DAO keyed by the String BIdNo; adds nothing to BaseDao.
 */
public class BookDao extends BaseDao<BookEntity, String>{

	/**
	 * the BaseDao provide the main method for book's CRUD
	 * 
	 * @param dao
	 */
	public BookDao(Dao<BookEntity, String> dao){
		super(dao);
	}

}
