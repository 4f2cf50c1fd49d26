/*
 * Checks the connection a BaseBizNTx holds: after construction it is open and in auto-commit mode,
 * and close closes it.
 */
package com.lordara.indb.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordara.indb.dbms.DBPoolManager;

import org.junit.Test;

public class BaseBizNTxTest {

	/* pool.properties makes the pool hand out connections without auto-commit */
	@Test
	public void connectionIsAutoCommitAndOpenUntilClose() throws Exception {
		// Set before the constructor, which is where biz.conn is first available.
		DBPoolManager.setConfigure("src/test/resources/pool.properties");
		BaseBizNTx biz = new BaseBizNTx();
		assertTrue(biz.conn.getAutoCommit());
		assertFalse(biz.conn.isClosed());
		biz.close();
		assertTrue(biz.conn.isClosed());
	}
}
