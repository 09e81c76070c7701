/*
 * Binds the generic DAO wrapper to bookmark entities keyed by String, adding no operations.
 */
package com.ixvario.android.core.db;

import com.j256.ormlite.dao.Dao;
import com.ixvario.android.entity.BookMarkEntity;

public class BookMarkDao extends BaseDao<BookMarkEntity, String>{

	public BookMarkDao(Dao<BookMarkEntity, String> dao){
		super(dao);
	}

}
