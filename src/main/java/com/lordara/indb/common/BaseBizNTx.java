/*
 * Takes an autocommit connection to the operation database when constructed, and releases it in
 * close; subclasses use conn directly.
 */
package com.lordara.indb.common;

import com.lordara.indb.dbms.DBPoolManager;
import com.lordara.indb.util.JLogger;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 트랜잭션을 사용하지 않는 BIZ의 경우 Connection을 할당 받아 제공
 */

public class BaseBizNTx {
	protected Connection conn = null;

	public BaseBizNTx() {

		try {
			conn = DBPoolManager.getConnection(DBPoolManager.OPERATION_DB);
			conn.setAutoCommit(true);
		} catch (Exception e) {
			e.printStackTrace();
			JLogger.error(e.toString(), e);
		}

	}

	public void close() {
		try {
			if (conn != null) conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
			JLogger.error(e.toString(), e);
		}
	}
}
