/*
 * Checks that FilterIterator passes over nulls and over elements its matches method rejects, and
 * throws NoSuchElementException once the source runs out.
 */
package com.lordara.dom4j.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.NoSuchElementException;

import org.junit.Test;

public class FilterIteratorTest {

	@Test
	public void skipsNullsAndRejectedElements() {
		// The cast in matches would fail on null, so this passes only if nulls are skipped before
		// matches is called; "bb" fails the length test, which leaves "a" then "c".
		FilterIterator it = new FilterIterator(Arrays.asList(new String[] { null, "a", "bb", null, "c" }).iterator()) {
			protected boolean matches(Object object) {
				return ((String) object).length() == 1;
			}
		};
		assertEquals("a", it.next());
		assertEquals("c", it.next());
		assertFalse(it.hasNext());
		try {
			it.next();
			fail();
		} catch (NoSuchElementException e) {
		}
	}
}
