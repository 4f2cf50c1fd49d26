/*
 * Runs MemberDao against a database from database.properties through BaseDao's reads, writes and
 * SQL log. Setup once per class installs a capturing logger, loads the pool and SQL map
 * configuration, creates TB_MEMBER and builds one DAO on one shared connection. Before each test
 * the table is reset to the same three rows and the log emptied, so each test sees only its own
 * rows and SQL.
 */
package com.lordara.indb.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.indb.dbms.DBPoolManager;
import com.lordara.indb.dbms.QueryGenerator;
import com.lordara.indb.example.MemberBiz;
import com.lordara.indb.example.MemberDao;
import com.lordara.indb.util.JLogger;
import com.lordara.inibase.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The DAO of the README example on H2: reads, writes, binding by column type and the SQL log.
 */
public class BaseDaoTest {

	private static BaseBizNTx biz;
	private static MemberDao dao;
	/**
	 * Collects every debug and error message the logger installed in setUpClass receives; static
	 * because that logger lives for the whole class.
	 */
	private static List logged = new ArrayList();

	@BeforeClass
	public static void setUpClass() throws Exception {
		JLogger.setLogger(new Logger("test") {
			public void debug(String msg) {
				logged.add(msg);
			}

			public void error(String msg) {
				logged.add(msg);
			}
		});
		DBPoolManager.setConfigure("src/test/resources/database.properties");
		QueryGenerator.setConfigure("src/test/resources/sqlmap");
		biz = new BaseBizNTx();
		// The table is created before the DAO is built, the order MemberBiz.createTable requires.
		MemberBiz.createTable(biz.conn);
		dao = new MemberDao(biz.conn);
	}

	@Before
	public void setUp() throws Exception {
		// Resetting before each test keeps one test's update or delete from changing what the next
		// one reads.
		biz.conn.createStatement().execute("DELETE FROM TB_MEMBER");
		insert(1, "Kim", 20);
		insert(2, "Lee", 30);
		insert(3, "Park", 40);
		// Cleared after seeding, so the inserts above leave no lines for the log assertions to
		// match.
		logged.clear();
	}

	private void insert(int id, String name, int age) throws Exception {
		DataModel member = new DataModel();
		member.setInt("ID", id);
		member.setString("NAME", name);
		member.setInt("AGE", age);
		// POINT is id * 100, so member 2 reads back 200.
		member.setLong("POINT", new Long(id * 100));
		// The seconds field ends in the id digit, so id 2 gives seconds 32, the value read back in
		// readsCountRowAndEmptyRow.
		member.setString("REG_DT", "2026-12-12 10:20:3" + id + ".0");
		dao.insertInfo("insertMember", member);
	}

	private DataModel key(int id) {
		DataModel key = new DataModel();
		key.setInt("ID", id);
		return key;
	}

	/**
	 * Joins the IDs in row order, e.g. rows 2 and 3 give "23", so assertions check order as well
	 * as content.
	 */
	private String ids(List rows) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < rows.size(); i++) {
			buf.append(((DataModel) rows.get(i)).getInt("ID"));
		}
		return buf.toString();
	}

	@Test
	public void readsCountRowAndEmptyRow() throws Exception {
		// countMember accepts a null parameter model; the count is read both as a record size and
		// as the CNT column.
		assertEquals(3, dao.selectRecordSize("countMember", null));
		assertEquals(3, dao.selectInfo("countMember", null).getLong("CNT"));

		DataModel row = dao.selectInfo("selectMember", key(2));
		assertEquals("Lee", row.getString("NAME"));
		assertEquals(30, row.getInt("AGE"));
		assertEquals(200, row.getLong("POINT"));
		assertEquals("2026-12-12 10:20:32.0", row.getTimeStamp("REG_DT").toString());

		// A key with no row gives a DataModel with empty data rather than null.
		assertTrue(dao.selectInfo("selectMember", key(9)).getData().isEmpty());
	}

	@Test
	public void listKeepsOnlyTheDynamicClausesWithValues() throws Exception {
		DataModel filter = new DataModel();
		filter.setInt("AGE", 30);
		// The AGE filter keeps ages at or above 30: members 2 and 3, with ages 30 and 40, pass and
		// member 1, age 20, does not.
		assertEquals("23", ids(dao.selectList("selectMemberList", filter)));
		filter.setString("NAME", "Park");
		// Adding NAME narrows the same list to member 3.
		assertEquals("3", ids(dao.selectList("selectMemberList", filter)));
		// A NAME set to null drops that clause again, giving "23" as before.
		filter.setNull("NAME");
		assertEquals("23", ids(dao.selectList("selectMemberList", filter)));

		// An empty model and no model at all both leave out every dynamic clause and return all
		// three rows.
		assertEquals("123", ids(dao.selectList("selectMemberList", new DataModel())));
		assertEquals("123", ids(dao.selectList("selectMemberList")));
	}

	@Test
	public void updatesAndDeletes() throws Exception {
		DataModel change = key(2);
		change.setString("NAME", "Choi");
		// AGE is given as the text "45" yet reads back as the int 45: values are bound by the
		// column's type, not by how they were set.
		change.setString("AGE", "45");
		dao.updateInfo("updateMember", change);
		DataModel row = dao.selectInfo("selectMember", key(2));
		assertEquals("Choi", row.getString("NAME"));
		assertEquals(45, row.getInt("AGE"));

		dao.deleteInfo("deleteMember", key(2));
		assertEquals("13", ids(dao.selectList("selectMemberList")));
	}

	@Test
	public void logsTheSqlWithItsBoundValues() throws Exception {
		DataModel change = key(2);
		change.setString("NAME", "Choi");
		change.setInt("AGE", 45);
		dao.updateInfo("updateMember", change);
		// The logged SQL has the bound values written in, text quoted and numbers bare.
		assertTrue(logged.contains("Excute SQL : UPDATE TB_MEMBER SET NAME = 'Choi', AGE = 45 WHERE ID = 2"));

		DataModel twice = key(1);
		twice.setString("NAME", "Kim");
		try {
			// ID 1 already exists, so the primary key makes this insert throw SQLException.
			dao.insertInfo("insertMember", twice);
			fail();
		} catch (SQLException e) {
			String line = (String) logged.get(logged.size() - 1);
			assertTrue(line, line.startsWith("ERROR SQL[insertMember] : INSERT INTO TB_MEMBER"));
			// The fields never set, AGE, POINT and REG_DT, show as NULL in the logged error SQL.
			assertTrue(line, line.endsWith("VALUES (1, 'Kim', NULL, NULL, NULL)"));
		}
	}
}
