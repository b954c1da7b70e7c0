/*
 * Renders the ORU test message through DefaultGenericHandler and LaboHtmlFormatter. It checks
 * where text lands by rebuilding the chain of elements open before it, and that labels follow the
 * current locale.
 */
package ca.ralvivio.readhl7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.ralvivio.readhl7.tools.LocaleProvider;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import parser.DefaultGenericHandler;

class LaboHtmlFormatterTest {

	static String render() throws Exception {
		DefaultGenericHandler h = new DefaultGenericHandler();
		h.init(TestMessages.read("oru_r01.txt"));
		return new LaboHtmlFormatter(h).getHtml();
	}

	/** The elements open at a point of the page, outermost first, each with where it starts. */
	static String openAt(String html, String text) {
		Deque<String> open = new ArrayDeque<>();
		// Only the page before the first match of text is scanned. Group 1 is a closing slash,
		// group 2 the tag name and group 3 a self-closing slash.
		Matcher m = Pattern.compile("<(/?)(\\w+)[^>]*?(/?)>").matcher(html.substring(0, html.indexOf(text)));
		// A closing tag pops and an opening tag pushes name@offset, so elements of the same name
		// differ; "<html><body><p>x</p><div>hi" gives /html@0/body@6/div@20 for "hi".
		while (m.find())
			if (!m.group(1).isEmpty())
				open.pop();
			else if (m.group(3).isEmpty())
				open.push(m.group(2) + "@" + m.start());
		StringBuilder path = new StringBuilder();
		// push adds at the front, so the deque is read backwards to list the outermost element
		// first.
		open.descendingIterator().forEachRemaining(e -> path.append('/').append(e));
		return path.toString();
	}

	/**
	 * Tests change this thread's locale, and resetting puts later tests back on French.
	 */
	@AfterEach
	void resetLocale() {
		LocaleProvider.reset();
	}

	@Test
	void theDateOfServiceCellSitsBesideThePatientCell() throws Exception {
		String html = render();
		String date = openAt(html, "Date du service");
		String patient = openAt(html, "TREMBLAY, HELENE");
		assertEquals("/html/body/table/tr/td/table/tr/td/div/strong", date.replaceAll("@\\d+", ""));
		// row is the path to the outer table's first tr; the patient must sit in a td of that row
		// but not under the date's own td.
		String row = date.substring(0, date.indexOf("/td@"));
		assertTrue(patient.startsWith(row + "/td@"), "the same row of the first table");
		assertFalse(patient.startsWith(date.substring(0, date.indexOf("/table@", row.length()))), "another cell");
		assertTrue(html.indexOf("</body>") > html.lastIndexOf("See report"));
	}

	@Test
	void anUnnamedResultUnderAnObrWithoutCommentsIsShown() throws Exception {
		String html = render();
		assertTrue(html.contains("See report"));
		assertEquals("/html/body/table/tr/td", openAt(html, "See report").replaceAll("@\\d+", ""));
	}

	@Test
	void labelsFollowTheLanguage() throws Exception {
		LocaleProvider.setLocale(LocaleProvider.ENGLISH);
		assertTrue(render().contains("Date of Service"));
		LocaleProvider.setLocale(LocaleProvider.FRENCH);
		assertTrue(render().contains("Date du service"));
	}
}
