/*
 * Checks that QueryGenerator.main loads the map directory given as its first argument, after which
 * the member namespace holds insertMember.
 */
package com.lordara.indb.dbms;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QueryGeneratorMainTest {

	@Test
	public void mainLoadsTheMapsOfItsArgument() {
		QueryGenerator.main(new String[] { "src/test/resources/sqlmap" });
		assertTrue(QueryGenerator.getInstance().getDmlQuery("member").containsKey("insertMember"));
	}
}
