/*
 * Converts HL7 lab text files into HTML pages. `main` walks a folder of `.txt` files and passes
 * each file's text to `getHtmlFromHl7`. That method reads the message type and HL7 version from
 * the header before the first `PID`. `getHandler` then maps type plus version to a handler class
 * listed in the classpath resource `message_config.xml`, falling back to `DefaultGenericHandler`.
 * `LaboHtmlFormatter` renders the initialised handler as HTML. The remaining private helpers
 * format dates, file names, stack traces and padded numbers; `removeAccent` relies on the six
 * patterns the constructor compiles.
 */
package ca.ralvivio.readhl7;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Date;
import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.ga.log.ro.DebugLevel;
import org.ga.log.ro.SimpleLogger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import parser.DefaultGenericHandler;

public class Doit {
	/**
	 * The logger is static, so the verbosity set by any constructor call applies to every instance
	 * and to the static methods.
	 */
	protected static SimpleLogger log = new SimpleLogger(Doit.class);

	/**
	 * Compiles the patterns that `removeAccent` applies in a fixed order; building an instance is
	 * the only thing that sets them.
	 */
	public Doit() {
		log.setDebugLevel(DebugLevel.L6_VERBOSE);
		aPattern = Pattern
				.compile(
						"");
		ePattern = Pattern
				.compile(
						"");
		iPattern = Pattern
				.compile(
						"");
		oPattern = Pattern
				.compile(
						"");
		uPattern = Pattern
				.compile(
						"");
		cPattern = Pattern
				.compile(
						"");
	}


	
	/**
	 * An optional first argument replaces the default folder. A file is converted only when its
	 * path ends with `ext` and its name starts with `onlyThisFile`. An `IOException` on one file
	 * is printed and the loop moves on to the next file.
	 */
	public static void main(String[] args) {
		Doit d = new Doit();
		
		String ext = ".txt";
		String folder = args.length > 0 ? args[0] : "/Users/labuser/labdata/done20120530/";
		String onlyThisFile = "";
		        	// Any generated HTML path containing this substring is opened with the system
		        	// `open` command after it is written.
		        	String openThisOne = "-05-28";
        	
        	
		for (File f : new File(folder).listFiles()) {
			if (!StringUtils.endsWith(f.getPath(), ext)
					|| !f.getName().startsWith(onlyThisFile))
				continue;
			try {
				// ISO-8859-1 maps every byte to exactly one char, so reading never fails on
				// unexpected bytes.
				String hl7Text = FileUtils.readFileToString(f, "ISO-8859-1");
				String html = d.getHtmlFromHl7(hl7Text);
				// The extension is swapped in place, so `/data/x.txt` is written as `/data/x.html`
				// next to its source.
				String htmlFile = StringUtils.removeEnd(f.getPath(), ext)
						+ ".html";
				FileUtils.writeStringToFile(new File(htmlFile), html);
				
				if(htmlFile.indexOf(openThisOne) > -1){
					// `exec` starts the command and returns without waiting for it.
					Runtime.getRuntime().exec("open " + htmlFile);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns an empty string for null or empty input, and also when the type or version is not
	 * recognised. It returns `r` when there is no `PID` or no handler could be built. Only a
	 * non-null handler yields formatted HTML.
	 */
	public String getHtmlFromHl7(String hl7Text) {

		String r = "";
		if (hl7Text != null && hl7Text.length() > 0) {
			if (hl7Text.startsWith("")) {
				r = hl7Text;
			}

			// The header is everything before the first `PID`, so version-like tokens in later
			// segments cannot affect detection.
			int idxPid = r.indexOf("PID");
			if (idxPid < 0) {
				return r;
			}
			String l1 = r.substring(0, idxPid);
			String lab_type = "";
			String lab_version = "";

			// `> 0` skips a match at position 0; `OUL^R21` is tested first, so it wins when both
			// codes appear.
			if (l1.indexOf("OUL^R21") > 0) {
				lab_type = "OUL";
			} else if (l1.indexOf("ORU^R01") > 0) {
				lab_type = "ORU";
			}
			// The first match wins, and the pipe delimiters keep versions apart: `|2.3.1|` does
			// not contain `|2.3|`, because a `.` follows `2.3`.
			if (l1.indexOf("|2.1|") > 0) {
				lab_version = "2.1";
			} else if (l1.indexOf("|2.2|") > 0) {
				lab_version = "2.2";
			} else if (l1.indexOf("|2.3|") > 0) {
				lab_version = "2.3";
			} else if (l1.indexOf("|2.3.1|") > 0) {
				lab_version = "2.3.1";
			} else if (l1.indexOf("|2.4|") > 0) {
				lab_version = "2.4";
			} else if (l1.indexOf("|2.5|") > 0) {
				lab_version = "2.5";
			} else if (l1.indexOf("|2.5.1|") > 0) {
				lab_version = "2.5.1";
			} else if (l1.indexOf("|2.6|") > 0) {
				lab_version = "2.6";
			} else if (l1.indexOf("") > 0) {
				lab_version = "A DETERMINER";
			}

			
			if (lab_type.isEmpty() || lab_version.isEmpty()) {
				return "";
			}

			// The handler receives the full message text, not just the header.
			MessageHandler handler = Doit.getHandler(lab_type, lab_version,
					hl7Text);
			// A null handler comes only from `getHandler`'s outer catch; the method then returns
			// `r`.
			if (handler != null) {
				LaboHtmlFormatter labo = new LaboHtmlFormatter(handler);

				return labo.getHtml();
			}
		}
		return r;

	}

	
	/**
	 * Re-reads and parses `message_config.xml` on every call. It looks for the root child whose
	 * `name` attribute equals the combined type/version key. When no entry matches, the named
	 * class is missing, or instantiating or initialising it throws, a `DefaultGenericHandler` is
	 * built instead. Only an exception outside those inner catches, including one from the
	 * fallback's `init`, makes the result null.
	 */
	private static MessageHandler getHandler(String type, String labVersion,
			String hl7Body) {
		Document doc = null;
		String msgHandler = "";
		String typeVersion = type + "" + labVersion;

		try {
			if (type == null) {
				MessageHandler handler = new DefaultGenericHandler();
				handler.init(hl7Body);
				return handler;
			}
			// figure out class corresponding to type
			InputStream is = Doit.class.getClassLoader()
					.getResourceAsStream("ca/ralvivio/readhl7/message_config.xml");

			SAXBuilder parser = new SAXBuilder();
			doc = parser.build(is);
			is.close();
			Element root = doc.getRootElement();

			// get list of all message type elements
			List items = root.getChildren();

			// iterate through list to retrieve the corresponding handler
			for (int i = 0; i < items.size(); i++) {
				// Each child element is expected to carry `name` and `className` attributes.
				Element e = (Element) items.get(i);
				String msgType = e.getAttributeValue("name");
				if (msgType.equals(typeVersion)) {
					// Class names in the config are relative to the `parser` package.
					msgHandler = "parser." + e.getAttributeValue("className");
					break;
				}
			}

			// if message type not found use default message handler
			if (msgHandler.equals("")) {
				log.info("No message handler specified for type: " + typeVersion
						+ "\nUsing default message handler instead");
				MessageHandler mh = new DefaultGenericHandler();
				mh.init(hl7Body);
				return mh;
			}

			// if message type found load the appropriate message handler
			else {
				try {
					// `newInstance` needs an accessible no-argument constructor. A class that is
					// not a `MessageHandler` throws `ClassCastException`, which is handled by the
					// generic catch below.
					Class classRef = Class.forName(msgHandler);
					MessageHandler mh = (MessageHandler) classRef.newInstance();
					log.info("Message handler '" + msgHandler
							+ "' created successfully");
					mh.init(hl7Body);
					return mh;
				} catch (ClassNotFoundException e) {
					log.info("Could not find message handler: " + msgHandler
							+ "\nUsing default message handler instead");
					MessageHandler mh = new DefaultGenericHandler();
					mh.init(hl7Body);
					return mh;

				} catch (Exception e) {
					// This also catches an `init` failure of the configured handler, so the
					// message is re-initialised with the default handler.
					log.errorException(e);
					MessageHandler mh = new DefaultGenericHandler();
					mh.init(hl7Body);
					return mh;
				}
			}
		} catch (Exception e) {
			// Logged through `java.util.logging` rather than `SimpleLogger`; the null return tells
			// `getHtmlFromHl7` to fall back to `r`.
			Logger.getLogger(Doit.class.getName()).log(Level.SEVERE,
					"Could not create message handler", e);
			return null;
		}
	}

	/**
	 * Markers that `getTextFromException` puts in front of the message and stack sections.
	 */
	protected static final String SESSION = "!SESSION";
	protected static final String MESSAGE = "!MESSAGE";
	protected static final String STACK = "!STACK";

	Pattern aPattern;
	Pattern ePattern;
	Pattern iPattern;
	Pattern oPattern;
	Pattern uPattern;
	Pattern cPattern;

	List<Exception> errorMsgs;
	List<Exception> warningMsgs;
	List<Exception> infoMsgs;

	/**
	 * Falls back to `"\n"` when the `line.separator` system property is absent.
	 */
	protected static final String LINE_SEPARATOR;
	static {
		String s = System.getProperty("line.separator");
		LINE_SEPARATOR = s == null ? "\n" : s;
	}
	protected static final String TAB_STRING = "\t";

	/**
	 * Runs the six replacements in constructor order, each working on the previous result. Any
	 * exception, such as the `NullPointerException` thrown by `matcher(null)`, makes the result an
	 * empty string.
	 */
	private String removeAccent(String s) {
		try {
			s = aPattern.matcher(s).replaceAll("");
			s = ePattern.matcher(s).replaceAll("");
			s = iPattern.matcher(s).replaceAll("");
			s = oPattern.matcher(s).replaceAll("");
			s = uPattern.matcher(s).replaceAll("");
			s = cPattern.matcher(s).replaceAll("");
		} catch (Exception e) {
			s = "";
		}
		return s;
	}

	/**
	 * Upper-cases with the default locale; a null input becomes an empty string before accent
	 * removal.
	 */
	private String toUpperRemoveAccent(String s) {
		try {
			s = s.toUpperCase();
		} catch (Exception e) {
			s = "";
		}

		s = removeAccent(s);

		return s;
	}

	/**
	 * Today's local date as eight digits: year, month, day.
	 */
	private String getTodayDTOS() {
		Calendar c = Calendar.getInstance();

		FastDateFormat df = FastDateFormat.getInstance("yyyyMMdd");

		return df.format(c);
	}

	/**
	 * The trimmed copy is only logged; the parse receives `tm` itself. Strict parsing rejects
	 * out-of-range fields, so day 30 of February fails instead of rolling over. Failure yields
	 * null, and a success is wrapped as a `java.sql.Date`.
	 */
	private Date getDateFromString(String tm) {
		String t = tm == null ? "" : tm.trim();
		log.debug("- - - - > tm.trim = " + t);

		java.util.Date dd = null;

		try {
			dd = DateUtils.parseDateStrictly(tm, "", "",
					"", "yyyy/MM/dd");
		} catch (ParseException e) {
			log.debug("erreur parsing date " + tm);
		}

		java.sql.Date sqlDate = null;
		if (dd != null) {
			sqlDate = new java.sql.Date(dd.getTime());
		}
		return sqlDate;
	}

	/**
	 * Same parse as `getDateFromString`, but an unparsable value yields the current time in epoch
	 * milliseconds instead of null.
	 */
	private long getLongFromTime(String tm) {
		java.util.Date dd = null;
		try {
			dd = DateUtils.parseDateStrictly(tm, "", "",
					"", "yyyy/MM/dd");
		} catch (ParseException e) {
			// unparsable dates fall back to the current time
		}
		if (dd != null)
			return dd.getTime();

		return Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * Any negative client id maps to `_0_`. For example, id 42 and name `r.html` give `_42_`, then
	 * today's eight digits, then `_r.html`.
	 */
	public String getFormattedFileName(int idClient, String name) {
		String c = "_0_";
		if (idClient > -1) {
			c = "_" + idClient + "_";
		}
		return c + getTodayDTOS() + "_" + name;

	}

	/**
	 * Returns an empty string unless `severe` is set. A severe result holds the message line, the
	 * `!STACK` marker, the frames, and then one level of cause: the cause's own cause as text,
	 * then the cause's message and frames.
	 */
	private String getTextFromException(Exception e, boolean severe) {
		String localLog = "";
		String message = MESSAGE
				+ ": "
				+ (e == null ? "NO MESSAGE!" : (e.getMessage() == null ? e
						.toString() : e.getMessage()));

		if (severe) {
			localLog = message + LINE_SEPARATOR + STACK + LINE_SEPARATOR
					+ (e == null ? "" : getStackTraceInString(e.getStackTrace()));

			if (e != null) {
				Throwable cause = e.getCause();
				if (cause != null) {
					Throwable cause2 = cause.getCause();
					localLog += LINE_SEPARATOR
							+ "Caused by: "
							+ (cause2 != null ? cause2.toString() : "")
							+ cause.getMessage() + LINE_SEPARATOR
							+ getStackTraceInString(cause.getStackTrace());
				}

			}
		}
		return localLog;
	}

	/**
	 * One frame per line, indented eight spaces and ended with `"\n"` rather than
	 * `LINE_SEPARATOR`.
	 */
	private String getStackTraceInString(StackTraceElement[] trace) {
		String s = "";
		for (StackTraceElement element : trace) {
			s += "        " + formatStackTraceElement(element)
					+ "\n";
		}
		return s;
	}

	/**
	 * Mirrors the standard trace format. A negative line number means unknown, so only the file
	 * name is shown.
	 */
	private String formatStackTraceElement(StackTraceElement ste) {
		StringBuffer buf = new StringBuffer();
		buf.append(ste.getClassName()).append(".").append(ste.getMethodName());
		if (ste.isNativeMethod()) {
			buf.append("(Native Method)");
		} else if (ste.getFileName() != null && ste.getLineNumber() >= 0) {
			buf.append("(").append(ste.getFileName()).append(":")
					.append(ste.getLineNumber()).append(")");
		} else if (ste.getFileName() != null) {
			buf.append("(").append(ste.getFileName()).append(")");
		} else {
			buf.append("(Unknown Source)");
		}
		return buf.toString();
	}

	/**
	 * Reads one char at a time with the platform default charset. A missing file or an I/O error
	 * yields null. If the `FileReader` constructor throws, `in` is still null, and the resulting
	 * `NullPointerException` is swallowed by the inner catch.
	 */
	private static String fileToStr(String path) {
		StringBuilder buf = new StringBuilder();
		Reader in = null;
		int i;
		try {
			in = new FileReader(path);
			i = in.read();
			while (i > -1) {
				char c = (char) i;
				buf.append(c);
				i = in.read();
			}
			in.close();
		} catch (FileNotFoundException fileProblem) {
			try {
				in.close();
			} catch (Exception ie) {
			}
			System.err.println("File not found");
			return null;
		} catch (IOException ioProblem) {
			try {
				in.close();
			} catch (Exception ie) {
			}
			return null;
		}
		return buf.toString();
	}

	/**
	 * Uses the default time zone. The month gets +1 because `Calendar` months start at 0. With
	 * `withSeparator` false the result is twelve digits, year through minute; with it true,
	 * slashes split the date and `": "` precedes the hour.
	 */
	protected static String ttoc(long l, boolean withSeparator) {
		String s = "";
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(l);

		s = new StringBuffer(10).append(String.valueOf(c.get(Calendar.YEAR)))
				.append(withSeparator ? "/" : "")
				.append(padL(c.get(Calendar.MONTH) + 1, 2))
				.append(withSeparator ? "/" : "")
				.append(padL(c.get(Calendar.DATE), 2))
				.append(withSeparator ? ": " : "")
				.append(padL(c.get(Calendar.HOUR_OF_DAY), 2))
				.append(withSeparator ? "" : "")
				.append(padL(c.get(Calendar.MINUTE), 2)).toString();
		return s;
	}

	/**
	 * Adds at most one leading zero, so 7 with length 2 gives `"07"`, but 7 with length 3 also
	 * gives `"07"`.
	 */
	protected static String padL(int numberToPad, int toLength) {
		String stringToPad = String.valueOf(numberToPad);
		if (stringToPad.length() < toLength)
			stringToPad = "0" + stringToPad;
		return stringToPad;
	}
}
