/*
 * Loads a named message from the root of the test classpath as text.
 */
package ca.ralvivio.readhl7;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the HL7 test messages of src/test/resources.
 */
public class TestMessages {
	public static String read(String name) throws IOException {
		try (InputStream in = TestMessages.class.getResourceAsStream("/" + name)) {
			// ISO-8859-1 maps each byte to one char, so accented bytes never fail to decode.
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}
}
