/*
 * Hands every query, insert, update and delete, each keyed by SQL id with a DataModel of
 * parameters, to a DBMS-specific executor. That executor is chosen once in the constructor, from
 * the product name the pool manager recorded, and receives the caller's connection and namespace.
 * The class holds no other state, and each call returns whatever the executor returns.
 */
package com.lordara.indb.common;

import com.lordara.indb.dbms.DBPoolManager;
import com.lordara.indb.dbms.DbmsDefault;
import com.lordara.indb.dbms.DbmsExcuteIfs;
import com.lordara.indb.dbms.DbmsOracle;
import com.lordara.indb.dbms.DbmsPreparedIfs;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.List;

/**
 * 모든 DAO 객체는 BaseDao를 상속 받음 기본 db 트랜젝션 객체
 */ 
public class BaseDao implements DbmsExcuteIfs {

	private DbmsPreparedIfs dbms;

	protected BaseDao(Connection conn, String namespace) {
		// DBMS 종류에 따라 query 문장이 달라질 경우를 대비해 인터페이스로 사용
		String dbName = DBPoolManager.getDbmsName();

		// The product name is only recorded after the first pooled connection has been taken.
		// Until then it is null, and equalsIgnoreCase(null) is false, so such a DAO gets
		// DbmsDefault, as does any non-Oracle product.
		if ("ORACLE".equalsIgnoreCase(dbName)) {
			this.dbms = new DbmsOracle(conn, namespace);
		} else {
			this.dbms = new DbmsDefault(conn, namespace);
		}

	}

	public int selectRecordSize(String sqlId, DataModel d)
			throws ParseException, SQLException {
		return dbms.selectRecordSize(sqlId, d);
	}

	public DataModel selectInfo(String sqlId, DataModel d)
			throws ParseException, SQLException {
		return dbms.selectInfo(sqlId, d);
	}

	/**
	 * Passes null as the parameter model, for statements that bind no values.
	 */
	public List selectList(String sqlId) throws ParseException, SQLException {
		return dbms.selectList(sqlId, null);
	}

	public List selectList(String sqlId, DataModel d) throws ParseException,
			SQLException {
		return dbms.selectList(sqlId, d);
	}

	public String insertInfo(String sqlId, DataModel d) throws ParseException,
			SQLException {
		return dbms.insertInfo(sqlId, d);
	}

	public void updateInfo(String sqlId, DataModel d) throws ParseException,
			SQLException {

		dbms.updateInfo(sqlId, d);
	}

	public void deleteInfo(String sqlId, DataModel d) throws ParseException,
			SQLException {

		dbms.deleteInfo(sqlId, d);
	}

}
