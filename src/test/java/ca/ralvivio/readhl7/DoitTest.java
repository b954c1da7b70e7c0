/*
 * Runs Doit on the two test messages. getHtmlFromHl7 picks a handler by message type and renders
 * its report, main turns each .txt file of a folder into a report, and getFormattedFileName builds
 * a name from a client number and today's date.
 */
package ca.ralvivio.readhl7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DoitTest {

	@Test
	void picksTheHandlerByMessageType() throws Exception {
		Doit doit = new Doit();
		String oul = doit.getHtmlFromHl7(TestMessages.read("oul_r21.txt"));
		assertTrue(oul.contains("</strong>JAMES WILSON"), "OUL_R21Handler names the ordering doctor");
		assertTrue(oul.contains("GAGNON, MARC") && oul.contains("Glucose") && oul.contains("5.4"));
		String oru = TestMessages.read("oru_r01.txt");
		assertTrue(doit.getHtmlFromHl7(oru).contains("</strong>GREGORY HOUSE"));
		// With MSH-9 changed to a type no handler takes, the page is empty instead of an error.
		assertEquals("", doit.getHtmlFromHl7(oru.replace("ORU^R01", "ADT^A01")));
	}

	@Test
	void mainWritesOneReportPerTxtFile(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("a.txt"), TestMessages.read("oru_r01.txt"));
		Files.writeString(dir.resolve("b.txt"), TestMessages.read("oul_r21.txt"));
		Files.writeString(dir.resolve("c.hl7"), TestMessages.read("oru_r01.txt"));
		Doit.main(new String[] { dir.toString() });
		assertTrue(read(dir.resolve("a.html")).contains("TREMBLAY, HELENE"));
		assertTrue(read(dir.resolve("b.html")).contains("GAGNON, MARC"));
		// Only .txt files are read, so c.hl7 gets no report although its content is valid.
		assertFalse(new File(dir.toFile(), "c.html").exists());
	}

	@Test
	void theFileNameHoldsTheClientAndToday() {
		String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
		assertEquals("_7_" + today + "_r.html", new Doit().getFormattedFileName(7, "r.html"));
		// A negative client number is written as 0.
		assertEquals("_0_" + today + "_r.html", new Doit().getFormattedFileName(-1, "r.html"));
	}

	private static String read(Path p) throws Exception {
		return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
	}
}
