/*
 * Checks JoinList: null and blank items such as " " are dropped, and the separator goes only
 * between kept items. Ints and classes are added as text and simple names. Duplicates and padding
 * stay unless setNoDuplicate or setTrim is on.
 */
package ca.ralvivio.readhl7.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class JoinListTest {

	@Test
	void joinsNonBlankItemsWithTheSeparatorBetween() {
		assertEquals("a, b", new JoinList(", ", "a", null, " ", "b").toString());
		assertEquals("x", new JoinList(", ", "x").toString());
		assertEquals("", new JoinList(", ").toString());
		assertEquals("1-2", new JoinList("-", new int[] { 1, 2 }).toString());
	}

	@Test
	void leavesOutDuplicatesAndTrimsOnRequest() {
		assertEquals("a,a", new JoinList(",").add("a").add("a").toString());
		assertEquals("a,b", new JoinList(",").setNoDuplicate(true).add("a").add("a").add("b").toString());
		assertEquals("a,b", new JoinList(",").setTrim(true).add(" a ").add("b").toString());
	}

	@Test
	void addsAClassByItsSimpleName() {
		assertEquals("String,JoinList", new JoinList(",", String.class).add(JoinList.class).toString());
	}
}
