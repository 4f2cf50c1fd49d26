/*
 * Checks DataModel's typed access: numbers stored as one type or as text read back as other types,
 * an absent or null int reads as -1, a plain Date stored as a timestamp keeps its millis, the
 * current time is stored as text, and toString writes one key=value line per entry.
 */
package com.lordara.indb.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordara.indb.util.StringUtil;

import org.junit.Test;

public class DataModelTest {

	@Test
	public void numberGettersReadTheirOwnValuesAndText() {
		DataModel data = new DataModel();
		data.setLong("L", new Long(5));
		data.setFloat("F", new Float(1.5f));
		data.setDouble("D", new Double(2.5));
		data.setString("T", "42");
		assertEquals(5, data.getLong("L"));
		assertEquals(1.5f, data.getFloat("F"), 0);
		assertEquals(2.5, data.getDouble("D"), 0);
		// "T" holds the text "42", which each numeric getter below parses.
		assertEquals(42, data.getLong("T"));
		assertEquals(42f, data.getFloat("T"), 0);
		assertEquals(42.0, data.getDouble("T"), 0);
		assertEquals(42, data.getInt("T"));
		// A Long of 5 comes back from getIntger as an Integer of 5.
		assertEquals(new Integer(5), data.getIntger("L"));
	}

	@Test
	public void absentOrNullIntIsMinusOne() {
		DataModel data = new DataModel();
		// getInt gives -1 both for a key never set and for one set to null, while getIntger gives
		// null.
		assertEquals(-1, data.getInt("X"));
		data.setNull("X");
		assertEquals(-1, data.getInt("X"));
		assertNull(data.getIntger("X"));
	}

	@Test
	public void plainDateSetAsTimeStampReadsBackAsOne() {
		DataModel data = new DataModel();
		// A java.util.Date goes in and a timestamp with the same 1000 ms comes out.
		data.setTimeStamp("TS", new java.util.Date(1000));
		assertEquals(1000, data.getTimeStamp("TS").getTime());
	}

	@Test
	public void systemDateTimeIsNowAsText() throws Exception {
		DataModel data = new DataModel();
		data.setSystemDateTime("DT");
		// The stored text is in StringUtil.sdfDt's format; parsing it back must land within a
		// minute of now.
		long now = StringUtil.sdfDt.parse(data.getString("DT")).getTime();
		assertTrue(Math.abs(System.currentTimeMillis() - now) < 60000);
	}

	@Test
	public void toStringListsEachKeyAndValue() {
		DataModel data = new DataModel();
		data.setInt("A", 1);
		data.setString("B", "x");
		assertEquals("A=1\nB=x\n", data.toString());
	}
}
