/*
 * Walks DBPoolManager through a bad configuration, a working one and an alias with no URL,
 * catching logged errors in a list.
 */
package com.lordara.indb.dbms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.indb.util.JLogger;
import com.lordara.inibase.logger.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DBPoolManagerTest {

	/* one method, because the manager keeps its first successful load for the JVM */
	@Test
	public void poolsEachAliasWithUrlFromTheFile() throws Exception {
		final List errors = new ArrayList();
		JLogger.setLogger(new Logger("test") {
			public void error(String msg) {
				errors.add(msg);
			}
		});
		// With this file as the configuration, getConnection fails with the fixed message checked
		// below.
		DBPoolManager.setConfigure("src/test/resources/none.properties");
		try {
			DBPoolManager.getConnection("DBMS");
			fail();
		} catch (Exception e) {
			assertEquals("'database.properties' file is needed..", e.getMessage());
		}

		DBPoolManager.setConfigure("src/test/resources/pool.properties");
		// The DBMS name stays null until a connection has been made.
		assertNull(DBPoolManager.getDbmsName());
		Connection conn = DBPoolManager.getConnection("DBMS");
		assertTrue(conn.isValid(1));
		assertEquals("H2", DBPoolManager.getDbmsName());
		conn.close();

		try {
			// NOURL has no URL in pool.properties, so getConnection throws SQLException and logs
			// the message checked below.
			DBPoolManager.getConnection("NOURL");
			fail();
		} catch (SQLException e) {
			assertTrue(errors.contains("No URL specified for NOURL"));
		}
	}
}
