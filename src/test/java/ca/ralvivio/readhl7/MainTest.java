/*
 * Runs Main on a small file and checks what it prints: the body, the path, the -t type on its own
 * line and the -p provider number. An empty command line throws, and an option with no value
 * prints nothing.
 */
package ca.ralvivio.readhl7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

	static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Standard output goes to a buffer and is put back in finally, even when main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			Main.main(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	void printsTheFileWithItsOptions(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("lab.hl7"), "MSH|^~\\&|LAB");
		String out = run(file.toString(), "-t", "ORU", "-p", "12345");
		assertTrue(out.contains("hl7Body: MSH|^~\\&|LAB"), out);
		assertTrue(out.contains("fileName: " + file), out);
		assertTrue(out.contains("\nORU\n"), out);
		assertTrue(out.contains("default_provider_no: 12345"), out);
	}

	@Test
	void anEmptyCommandLineThrows() {
		assertEquals("Manque le chemin du fichier HL7",
				assertThrows(IllegalArgumentException.class, () -> Main.main(new String[0])).getMessage());
	}

	@Test
	void anOptionWithoutValueLeavesTheFileUnread(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("lab.hl7"), "MSH|^~\\&|LAB");
		// A trailing -t with no value leaves the file unread, so nothing is printed.
		assertEquals("", run(file.toString(), "-p", "12345", "-t"));
	}
}
