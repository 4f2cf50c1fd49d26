/*
 * Exercises DbmsOracle's statement binding and result reading on an H2 connection with the board
 * SQL map from testmap. H2 is given EMPTY_CLOB and EMPTY_BLOB functions so SQL from that map which
 * calls them can be prepared. Binding is checked by preparing SELECT statements of casts and
 * reading the bound values straight back; the last test reads large LOB columns whole into a
 * DataModel.
 */
package com.lordara.indb.dbms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.indb.common.DataModel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DbmsOracle made directly on H2: binding and reading; the LOB writes need an Oracle server.
 */
public class DbmsOracleTest {

	private static Connection conn;
	private static DbmsOracle oracle;

	@BeforeClass
	public static void setUpClass() throws Exception {
		// One named in-memory H2 database and one connection shared by every test.
		conn = DriverManager.getConnection("jdbc:h2:mem:oracle");
		conn.createStatement().execute("CREATE TABLE TB_BOARD (NO INTEGER PRIMARY KEY, TITLE VARCHAR(40),"
				+ " CONTENT CLOB, IMG BLOB, BIN VARBINARY(8000))");
		// Empty-LOB functions, so EMPTY_CLOB() and EMPTY_BLOB() in the map's SQL resolve.
		conn.createStatement().execute("CREATE ALIAS EMPTY_CLOB AS 'String f() { return \"\"; }'");
		conn.createStatement().execute("CREATE ALIAS EMPTY_BLOB AS 'byte[] f() { return new byte[0]; }'");
		// The map is loaded before DbmsOracle is built on the board namespace.
		QueryGenerator.setConfigure("src/test/resources/testmap");
		oracle = new DbmsOracle(conn, "board");
	}

	@Test
	public void lobFieldsTakeNoBindPosition() throws Exception {
		DataModel data = new DataModel();
		data.setString("CONTENT", "text");
		data.setBytes("IMG", new byte[] { 1 });
		data.setString("TITLE", "Hello");
		data.setInt("NO", 7);
		PreparedStatement pstmt = conn.prepareStatement("SELECT CAST(? AS VARCHAR), CAST(? AS INTEGER)");
		// TITLE and NO take positions 1 and 2; CONTENT and IMG take none and come back by name,
		// CLOB columns in lob[0] and BLOB columns in lob[1].
		Object[] lob = oracle.setPreparedStatement(pstmt, "updateBoard", data);
		ResultSet rs = pstmt.executeQuery();
		rs.next();
		assertEquals("Hello", rs.getString(1));
		assertEquals(7, rs.getInt(2));
		assertEquals(Collections.singletonList("CONTENT"), lob[0]);
		assertEquals(Collections.singletonList("IMG"), lob[1]);

		// insertBoard lists NO, TITLE, CONTENT, IMG, but its SQL uses EMPTY_CLOB() and
		// EMPTY_BLOB() for the last two, so only NO and TITLE are bound, in that order; this call
		// passes as long as it does not throw.
		oracle.setPreparedStatement(conn.prepareStatement("SELECT CAST(? AS INTEGER), CAST(? AS VARCHAR)"), "insertBoard", data);
	}

	@Test
	public void bindingTypes() throws Exception {
		DataModel data = new DataModel();
		data.setString("NO", "007");
		data.setObject("FLAG", Boolean.TRUE);
		PreparedStatement pstmt = conn.prepareStatement("SELECT CAST(? AS VARCHAR), CAST(? AS BOOLEAN)");
		// NO is missing from TB_USER, the first table of selectBoard, and an INTEGER in TB_BOARD.
		oracle.setPreparedStatement(pstmt, "selectBoard", data);
		// The explicit form binds one field at a given position with a given SQL type, here FLAG
		// at 2 as BOOLEAN.
		oracle.setPreparedStatement(pstmt, 2, "FLAG", Types.BOOLEAN, data);
		ResultSet rs = pstmt.executeQuery();
		rs.next();
		// "007" was bound as an integer, so it reads back as "7".
		assertEquals("7", rs.getString(1));
		assertTrue(rs.getBoolean(2));
	}

	@Test
	public void valueThatFailsToParseFailsTheWrite() throws Exception {
		DataModel data = new DataModel();
		// "x" cannot be parsed for the INTEGER column NO, so both update and insert throw
		// NumberFormatException.
		data.setString("NO", "x");
		data.setString("TITLE", "Hello");
		try {
			oracle.updateInfo("updateBoard", data);
			fail();
		} catch (NumberFormatException e) {
		}
		try {
			oracle.insertInfo("insertBoard", data);
			fail();
		} catch (NumberFormatException e) {
		}
	}

	@Test
	public void lobColumnsAreReadWhole() throws Exception {
		// Chars cycle a to z and bytes wrap through every byte value, so a shifted or cut-off read
		// gives a different array.
		char[] chars = new char[5000];
		byte[] bytes = new byte[5000];
		for (int i = 0; i < 5000; i++) {
			chars[i] = (char) ('a' + i % 26);
			bytes[i] = (byte) i;
		}
		PreparedStatement insert = conn.prepareStatement("INSERT INTO TB_BOARD (NO, CONTENT, IMG, BIN) VALUES (1, ?, ?, ?)");
		insert.setString(1, new String(chars));
		insert.setBytes(2, bytes);
		insert.setBytes(3, bytes);
		insert.executeUpdate();

		ResultSet rs = conn.createStatement().executeQuery("SELECT CONTENT, IMG, BIN FROM TB_BOARD WHERE NO = 1");
		rs.next();
		DataModel row = new DataModel();
		// Each call reads the named column by the given type code into row under the same name:
		// CLOB as text, BLOB and LONGVARBINARY as bytes.
		oracle.getResultSet(rs, "CONTENT", Types.CLOB, row);
		oracle.getResultSet(rs, "IMG", Types.BLOB, row);
		// BIN is VARBINARY in the table but is read with the LONGVARBINARY code.
		oracle.getResultSet(rs, "BIN", Types.LONGVARBINARY, row);
		assertEquals(new String(chars), row.getString("CONTENT"));
		assertArrayEquals(bytes, row.getBytes("IMG"));
		assertArrayEquals(bytes, row.getBytes("BIN"));
	}
}
