/*
 * Checks how QueryGenerator turns the testmap files into cached statements: bind fields become
 * question marks, a dynamic clause becomes a marker whose condition is kept apart, and each
 * statement records its tables. Loading happens once in setup with info messages captured, so a
 * later test can find the failure line for a broken file and see that other files still loaded.
 */
package com.lordara.indb.dbms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordara.indb.util.JLogger;
import com.lordara.inibase.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class QueryGeneratorTest {

	private static QueryGenerator query;
	/**
	 * Filled with info messages while testmap loads in setUpClass, before any test runs.
	 */
	private static List logged = new ArrayList();

	@BeforeClass
	public static void setUpClass() {
		JLogger.setLogger(new Logger("test") {
			public void info(String msg) {
				logged.add(msg);
			}
		});
		// Before any path is set there is nothing to load, and no exception.
		QueryGenerator.getInstance();
		QueryGenerator.setConfigure("src/test/resources/testmap");
		// The instance after setConfigure holds the testmap statements.
		query = QueryGenerator.getInstance();
	}

	private Object[] statement(String id) {
		// Each cached statement is an Object[] read by the QueryCache index constants.
		return (Object[]) query.getDmlQuery("board").get(id);
	}

	@Test
	public void bindFieldsBecomeMarksAndLobsEmptyLobs() {
		Object[] insert = statement("insertBoard");
		// CONTENT and IMG are written as EMPTY_CLOB() and EMPTY_BLOB() instead of marks, yet the
		// field list still names all four in SQL order.
		assertEquals("INSERT INTO TB_BOARD (NO, TITLE, CONTENT, IMG) VALUES (?, ?, EMPTY_CLOB(), EMPTY_BLOB())",
				insert[QueryCache.QUERY_SQL]);
		assertEquals(Arrays.asList(new String[] { "NO", "TITLE", "CONTENT", "IMG" }), insert[QueryCache.QUERY_DML_FIELD]);
	}

	@Test
	public void dynamicClauseIsKeptBehindItsMarker() {
		Object[] select = statement("selectBoard");
		// The optional clause is replaced by @DYNAMIC_0@, so the plain field list has only NO and
		// the dynamic field list has the marker in the clause's place.
		assertEquals("SELECT B.NO, U.NAME FROM TB_BOARD B JOIN TB_USER U ON B.USER_ID = U.ID WHERE B.NO > ? @DYNAMIC_0@ ORDER BY B.NO",
				select[QueryCache.QUERY_SQL]);
		assertEquals(Arrays.asList(new String[] { "NO" }), select[QueryCache.QUERY_DML_FIELD]);
		assertEquals(Arrays.asList(new String[] { "NO", "@DYNAMIC_0@" }), select[QueryCache.QUERY_DYNAMIC_FIELD]);

		// Each statement maps to a list of clause lists; the first clause here is an array of
		// marker, field, joiner and clause text.
		List isNotNull = (List) ((List) query.getDynamicQuery("board").get("selectBoard")).get(0);
		assertEquals(Arrays.asList(new String[] { "@DYNAMIC_0@", "TITLE", "AND", "B.TITLE = #TITLE#" }),
				Arrays.asList((String[]) isNotNull.get(0)));
		// Each #FIELD# is replaced by ?.
		assertEquals("B.TITLE = ? AND B.NO = ?", query.separateDynamicQueryAndField("B.TITLE = #TITLE# AND B.NO = #NO#"));
	}

	@Test
	public void tablesOfEachKindOfStatement() {
		assertEquals(Arrays.asList(new String[] { "TB_BOARD" }), statement("insertBoard")[QueryCache.QUERY_TABLE]);
		assertEquals(Arrays.asList(new String[] { "TB_BOARD" }), statement("updateBoard")[QueryCache.QUERY_TABLE]);
		assertEquals(Arrays.asList(new String[] { "TB_BOARD" }), statement("deleteBoard")[QueryCache.QUERY_TABLE]);
		assertEquals(Arrays.asList(new String[] { "TB_USER", "TB_BOARD" }), statement("selectBoard")[QueryCache.QUERY_TABLE]);
		// Across the namespace each table appears once.
		assertEquals(Arrays.asList(new String[] { "TB_BOARD", "TB_USER" }), query.getTables("board"));
	}

	@Test
	public void fileThatIsNotXmlIsSkipped() {
		// A namespace exists for the non-XML file but holds no statements.
		HashMap skipped = query.getDmlQuery("skipped");
		assertTrue(skipped.isEmpty());
	}

	@Test
	public void fileThatDoesNotParseFailsAlone() {
		boolean failed = false;
		for (int i = 0; i < logged.size(); i++) {
			// Looks for the info line that reports broken.xml as failed.
			failed |= ((String) logged.get(i)).endsWith("broken.xml : fail");
		}
		assertTrue(logged.toString(), failed);
		// The board statements still loaded, so one bad file does not stop the others.
		assertTrue(query.getDmlQuery("board").containsKey("insertBoard"));
	}
}
