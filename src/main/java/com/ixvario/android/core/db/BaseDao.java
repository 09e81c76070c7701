/*
 * Wraps one ORMLite Dao for entity type T keyed by K and forwards each call to it, so each
 * per-entity subclass gets the same CRUD set without new code. Every method passes on the
 * SQLException the underlying Dao throws.
 */
package com.ixvario.android.core.db;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class BaseDao<T, K>{
	private Dao<T, K>	dao;

	public BaseDao(Dao<T, K> dao){
		this.dao = dao;
	}

	public T queryById(K id) throws java.sql.SQLException{
		return dao.queryForId(id);
	}

	public List<T> queryForFieldValuesArgs(Map<String, Object> fieldValuesMap) throws java.sql.SQLException{
		return dao.queryForFieldValues(fieldValuesMap);
	}

	public List<T> queryAll() throws java.sql.SQLException{
		return dao.queryForAll();
	}

	public void save(T obj) throws java.sql.SQLException{
		dao.create(obj);
	}

	public void update(T obj) throws java.sql.SQLException{
		dao.update(obj);
	}

	/**
	 * Changes the primary key of the row found by obj's current id to the given id, which plain
	 * update cannot do because it matches rows by the id field.
	 */
	public void updateId(T obj, K id) throws java.sql.SQLException{
		dao.updateId(obj, id);
	}

	public int deleteById(K id) throws java.sql.SQLException{
		return dao.deleteById(id);
	}

	public int delete(T obj) throws java.sql.SQLException{
		return dao.delete(obj);
	}

	public int delete(Collection<T> objs) throws java.sql.SQLException{
		return dao.delete(objs);
	}

	public int deleteIds(Collection<K> ids) throws java.sql.SQLException{
		return dao.deleteIds(ids);
	}

	/**
	 * Runs two statements: a query for rows matching every given column/value pair, then a delete
	 * of that result; the returned count is rows deleted.
	 */
	public int deleteByFieldValues(Map<String, Object> fieldValuesMap) throws java.sql.SQLException{
		return dao.delete(queryForFieldValuesArgs(fieldValuesMap));
	}

	public int executeRaw(String sqlString, String... args) throws SQLException{
		return dao.executeRaw(sqlString, args);
	}

	public int executeRawNoArgs(String sqlString) throws SQLException{
		return dao.executeRawNoArgs(sqlString);
	}

	public Dao<T, K> getDao(){
		return dao;
	}
}
