/*
 * Reads the ORU test message with DefaultGenericHandler and checks the rendered report, NTE
 * owners, empty values past the ends, the header fallback, line ends, versions, and date and FT
 * formatting.
 */
package parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.ralvivio.readhl7.LaboHtmlFormatter;
import ca.ralvivio.readhl7.TestMessages;
import ca.uhn.hl7v2.HL7Exception;

import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class DefaultGenericHandlerTest {

	static DefaultGenericHandler read(String hl7) throws HL7Exception {
		DefaultGenericHandler h = new DefaultGenericHandler();
		h.init(hl7);
		return h;
	}

	static DefaultGenericHandler oru() throws Exception {
		return read(TestMessages.read("oru_r01.txt"));
	}

	static void assertRow(String html, String rowClass, String name) {
		// Finds a row of the given class whose first cell's text contains name, e.g.
		// class="AbnormalRes"> then <td ...>White cells.
		assertTrue(Pattern.compile("class=\"" + rowClass + "\">\\s*<td[^>]*>[^<]*" + name).matcher(html).find(),
				name + " in " + rowClass);
	}

	@Test
	void rendersAnOruMessage() throws Exception {
		String html = new LaboHtmlFormatter(oru()).getHtml();
		for (String field : new String[] { "TREMBLAY, HELENE", "1980-03-15", "46", "1234567890", "514-555-0101",
				"514-555-0202", "CLINIC-3", "2026-12-01 07:30:00", "PLACER77", "FILL88", "GREGORY HOUSE",
				"JAMES WILSON, LISA CUDDY", "12.5", "4.0-11.0", "mmol/L", "2026-12-01 08:00:00" })
			assertTrue(html.contains(field), field);
		assertRow(html, "AbnormalRes", "White cells");
		assertRow(html, "HiLoRes", "Hemoglobin");
		assertRow(html, "NormalRes", "Sodium");
		int obxComment = html.indexOf("Repeat advised");
		int obrComment = html.indexOf("Fasting sample");
		// Each comment follows its owner: the OBX note comes before the next OBX, and the OBR note
		// before Sodium of the next order.
		assertTrue(html.indexOf("White cells") < obxComment && obxComment < html.indexOf("Hemoglobin"));
		assertTrue(html.indexOf("Hemoglobin") < obrComment && obrComment < html.indexOf("Sodium"));
	}

	@Test
	void attachesEachNteToTheObrOrObxBeforeIt() throws Exception {
		DefaultGenericHandler h = oru();
		assertEquals(1, h.getOBRCommentCount(0));
		assertEquals("Fasting sample", h.getOBRComment(0, 0));
		assertEquals(1, h.getOBXCommentCount(0, 0));
		assertEquals("Repeat advised", h.getOBXComment(0, 0, 0));
		assertEquals(0, h.getOBXCommentCount(0, 1));
		assertEquals(0, h.getOBRCommentCount(1));
	}

	@Test
	void anIndexPastTheEndGivesEmptyValues() throws Exception {
		DefaultGenericHandler h = oru();
		// The message has two OBRs, so indexes 2 and -1 are past the ends, and each getter gives
		// "" or 0 instead of throwing.
		assertEquals("", h.getOBRName(2));
		assertEquals(0, h.getOBXCount(2));
		assertEquals("", h.getOBXName(1, 2));
		assertEquals("", h.getOBXResult(-1, 0));
		assertEquals("", h.getObservationHeader(2, 0));
		assertEquals(0, h.getOBRCommentCount(2));
		assertEquals("", h.getOBRComment(0, 1));
		assertEquals(0, h.getOBXCommentCount(1, 5));
		assertEquals("", h.getOBXComment(0, 0, 1));
	}

	@Test
	void theHeaderFallsBackToTheObrName() throws Exception {
		DefaultGenericHandler h = oru();
		assertEquals("HEMATOLOGY", h.getObservationHeader(0, 1));
		assertEquals("Electrolytes", h.getObservationHeader(1, 0));
		assertEquals(List.of("HEMATOLOGY", "Electrolytes"), h.getHeaders());
	}

	@Test
	void readsEveryLineEndAndVersion() throws Exception {
		String oru = TestMessages.read("oru_r01.txt");
		for (String end : new String[] { "\r", "\r\n" })
			assertEquals("Sodium", read(oru.replace("\n", end)).getOBXName(1, 0));
		for (String version : new String[] { "2.1", "2.2", "2.3.1", "2.4", "2.5", "2.5.1", "2.6" }) {
			// Only MSH-12 changes; comments and OBX names must still be found under each version's
			// group layout.
			DefaultGenericHandler h = read(oru.replace("|2.3|", "|" + version + "|"));
			assertEquals("Repeat advised", h.getOBXComment(0, 0, 0), version);
			assertEquals("Sodium", h.getOBXName(1, 0), version);
		}
	}

	@Test
	void textThatIsNotHl7Throws() {
		assertThrows(HL7Exception.class, () -> read("not an HL7 message"));
	}

	@Test
	void datesAndResultsFollowTheReportsFormat() throws Exception {
		String oru = TestMessages.read("oru_r01.txt");
		// OBX-14 of the first result is cut to nine digits, and the second result of the second
		// OBR becomes FT text with a \.br\ break.
		DefaultGenericHandler h = read(oru.replace("|20261201080000\nNTE", "|202612011\nNTE")
				.replace("OBX|2|ST|||See report", "OBX|2|FT|||one\\.br\\two"));
		assertEquals("2026-12-01 08:30:00", h.getMsgDate());
		// Nine digits stop after the first hour digit, so no minutes or seconds are written.
		assertEquals("2026-12-01 1", h.getTimeStamp(0, 0));
		assertEquals("one<br />two", h.getOBXResult(1, 1));
		assertEquals(List.of("1001", "2002", "3003"), h.getDocNums());
	}
}
