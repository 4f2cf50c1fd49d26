/*
 * Checks the text of InDbException and InDbRuntimeException: a header of product name, version and
 * a code built from a prefix and a five-digit number, followed by data fields and message when
 * given.
 */
package com.lordara.indb.exception;

import static org.junit.Assert.assertEquals;

import com.lordara.indb.common.DataModel;

import org.junit.Test;

public class InDbExceptionTest {

	@Test
	public void codeIsIniWithNothingSet() {
		InDbException e = new InDbException(new Exception("cause"), 1);
		// With nothing set, name and version print as "null", the code is INI with 1 padded to
		// 00001, and the cause follows on the next line.
		assertEquals("#null vnull [INI_00001] \njava.lang.Exception: cause", e.toString());
	}

	@Test
	public void prefixComesFromShortNameElseProductName() {
		// The product settings are static, so the two assertions here depend on running in this
		// order.
		InDbRuntimeException.initProductName("INIDB");
		InDbRuntimeException.initProductVersion("1.0");
		DataModel data = new DataModel();
		data.setString("ID", "7");
		InDbRuntimeException e = new InDbRuntimeException(null, 123, "failed", data);
		// 123 becomes DB_00123, and each data entry is written as {KEY}=value between rule lines.
		assertEquals("#INIDB v1.0 [DB_00123] \n=======================================\n@INISAFE DATA\n{ID}=7\n"
				+ "=======================================\n#Error Message : failed\n", e.toStringShort());

		// Once a short name is set it replaces the prefix: IDB_00123.
		InDbRuntimeException.initProductShortName("IDB");
		assertEquals("#INIDB v1.0 [IDB_00123] \n", new InDbRuntimeException(null, 123).toStringShort());
	}
}
