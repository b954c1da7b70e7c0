/*
 * Exercises Utils in a JUnit temporary folder: accent stripping, external commands, date text,
 * property files, copying and deleting folders, and zipping. The command test needs the Unix true
 * and false commands on the path. The last test writes its zips into the working directory and
 * deletes them in finally.
 */
package ca.ralvivio.readhl7.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Collections;
import java.util.Properties;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilsTest {

	@TempDir
	Path dir;

	@Test
	void removesAccents() {
		assertEquals("HELENE FRANCOIS", Utils.toUpperRemoveAccent("H\u00e9l\u00e8ne Fran\u00e7ois"));
		// The accented letters come back as plain capitals, while unaccented text stays as it is.
		assertEquals("AEIOUC", Utils.removeAccent("\u00e2\u00cb\u00ee\u00f6\u00dc\u00e7"));
		assertEquals("plain text", Utils.removeAccent("plain text"));
	}

	@Test
	void runsAnExternalProcess() {
		Utils u = new Utils();
		// true on exit code 0; false on a non-zero exit and when the command cannot start.
		assertTrue(u.doProcess(new String[] { "true" }, null));
		assertFalse(u.doProcess(new String[] { "false" }, null));
		assertFalse(u.doProcess(new String[] { "no-such-command-here" }, null));
	}

	@Test
	void writesDatesAsText() {
		Calendar c = Calendar.getInstance();
		c.set(2026, Calendar.DECEMBER, 7, 9, 5);
		assertEquals("2026/12/07: 0905", Utils.ttoc(c.getTimeInMillis(), true));
		assertEquals("202612070905", Utils.ttoc(c.getTimeInMillis(), false));
		assertEquals("20261207", Utils.dtos(c));
		// padL pads but never cuts: 123 at width 2 stays "123".
		assertEquals("123", Utils.padL(123, 2));
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.set(2026, Calendar.DECEMBER, 17, 15, 30);
		// 56 years from 1970 with 14 leap days give 20454 days, and 350 more reach 17 December
		// 2026: 20804.
		assertEquals(20804, Utils.getDaysFrom1970(utc));
		utc.set(1969, Calendar.DECEMBER, 31);
		// 15:30 on 31 December 1969 is 8.5 hours before the epoch, and the day rounds down to -1,
		// not toward 0.
		assertEquals(-1, Utils.getDaysFrom1970(utc));
	}

	@Test
	void writesAndReadsProperties() {
		Properties p = new Properties();
		p.setProperty("folder", "/data/hl7");
		File file = dir.resolve("app.properties").toFile();
		Utils.setPropertiesToFile(file, p);
		assertEquals(p, Utils.getPropertiesFromFile(file));
		// A missing file gives empty properties rather than an error.
		assertTrue(Utils.getPropertiesFromFile(dir.resolve("missing").toFile()).isEmpty());
	}

	@Test
	void copiesAndDeletesFilesAndFolders() throws Exception {
		File src = Files.createDirectories(dir.resolve("src/sub")).toFile().getParentFile();
		Files.writeString(dir.resolve("src/a.txt"), "alpha");
		Files.writeString(dir.resolve("src/sub/b.txt"), "beta");
		assertEquals("alpha", Utils.fileToStr(dir.resolve("src/a.txt").toString()));
		assertTrue(Utils.copy(new File(src, "a.txt"), dir.resolve("a.copy").toFile()));
		assertEquals("alpha", Files.readString(dir.resolve("a.copy")));
		File dst = dir.resolve("dst").toFile();
		assertTrue(Utils.copyDirectory(src, dst));
		assertEquals("beta", Files.readString(dir.resolve("dst/sub/b.txt")));
		// true empties the folder and keeps it; false then removes the folder itself.
		assertTrue(Utils.deleteDirectory(dst, true));
		assertEquals(0, dst.list().length);
		assertTrue(Utils.deleteDirectory(dst, false));
		assertFalse(dst.exists());
	}

	@Test
	void zipsAndUnzips() throws Exception {
		Files.createDirectories(dir.resolve("in"));
		Files.writeString(dir.resolve("in/a.txt"), "alpha");
		Files.writeString(dir.resolve("in/b.csv"), "beta");
		String zip = dir.resolve("out.zip").toString();
		// Only files ending in .txt go in, so b.csv is left out.
		Utils.zipToStore(dir.resolve("in").toString(), ".txt", zip);
		try (ZipFile z = new ZipFile(zip)) {
			assertEquals(1, z.size());
			assertTrue(Collections.list(z.entries()).get(0).getName().endsWith("a.txt"));
		}
		File plain = dir.resolve("plain.zip").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(plain))) {
			out.putNextEntry(new ZipEntry("c.txt"));
			out.write("gamma".getBytes());
			// d/ is a bare folder entry and e/f.txt has no entry for e/, so uncompress must create
			// both folders.
			out.putNextEntry(new ZipEntry("d/"));
			out.putNextEntry(new ZipEntry("e/f.txt"));
			out.write("delta".getBytes());
		}
		assertTrue(Utils.uncompress(plain, dir.toString()));
		assertEquals("gamma", Files.readString(dir.resolve("c.txt")));
		assertTrue(Files.isDirectory(dir.resolve("d")));
		assertEquals("delta", Files.readString(dir.resolve("e/f.txt")));
	}

	@Test
	void aZipNamedWithoutFolderKeepsTheOneItReplaces() throws Exception {
		Files.createDirectories(dir.resolve("in"));
		Files.writeString(dir.resolve("in/a.txt"), "alpha");
		// A zip name without a folder lands in the working directory; the nanoTime prefix keeps it
		// apart from files already there.
		String zip = "utils-test-" + System.nanoTime();
		File[] kept = {};
		try {
			Utils.zipToStore(dir.resolve("in").toString(), ".txt", zip + ".zip");
			Utils.zipToStore(dir.resolve("in").toString(), ".txt", zip + ".zip");
			kept = new File(".").listFiles((d, name) -> name.startsWith(zip));
			// The second zip keeps the first under another name with the same prefix, so two files
			// match.
			assertEquals(2, kept.length);
		} finally {
			for (File f : kept)
				f.delete();
			new File(zip + ".zip").delete();
		}
	}
}
