/*
 * Parses one pipe-delimited HL7 v2 text and walks its segment tree once. The walk keeps the first
 * MSH, PID, PV1 and ORC, every OBR with the OBXs after it, and each NTE text under the segment it
 * follows. Each getter then reads one field of these segments through get, which turns a missing
 * segment, index or value into "", and timestamps go through formatDate. OBRs and OBXs are
 * addressed by indexes i and j in the order they were read, and an index out of range gives "" or
 * 0 rather than an exception. A handler reads one message: its lists and first-seen segments are
 * never cleared.
 */
package parser;

import ca.ralvivio.readhl7.MessageHandler;
import ca.ralvivio.readhl7.tools.JoinList;
import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Group;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.model.Structure;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.util.Terser;
import ca.uhn.hl7v2.validation.impl.ValidationContextFactory;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads any HL7 v2 lab result message at the standard field positions. Segments are walked in
 * message order through their groups: an OBR starts an order, OBXs belong to the OBR before them,
 * and NTEs are the comments of the OBR or OBX just before them.
 */
public class DefaultGenericHandler implements MessageHandler {
	/**
	 * One parser shared by all handlers; with no validation rules, field values that break the
	 * standard's rules do not stop parsing.
	 */
	private static final PipeParser PARSER = new DefaultHapiContext(
			ValidationContextFactory.noValidation()).getPipeParser();

	/**
	 * The parsed message; ChainnedMessageAdapter casts it to its own message type after init.
	 */
	protected Message message;
	/**
	 * Later MSH, PID, PV1 and ORC segments are ignored. last is the most recent OBR or OBX, which
	 * owns the next NTE.
	 */
	private Segment msh, pid, pv1, orc, last;
	private final List<Segment> obrs = new ArrayList<>();
	/**
	 * Both lists grow together in the OBR case, so obxs.get(i) always holds the OBXs of
	 * obrs.get(i) and the two sizes are equal.
	 */
	private final List<List<Segment>> obxs = new ArrayList<>();
	/**
	 * Keyed by segment identity, so two OBXs with identical content still keep separate comment
	 * lists.
	 */
	private final Map<Segment, List<String>> comments = new IdentityHashMap<>();

	@Override
	public void init(String hl7Body) throws HL7Exception {
		// HL7 ends segments with a carriage return, so files saved with LF or CRLF line ends are
		// turned into CR first; text that is not HL7 makes parse throw HL7Exception.
		read(PARSER.parse(hl7Body.replaceAll("\r?\n", "\r")));
	}

	/**
	 * ChainnedMessageAdapter also calls this with a message parsed elsewhere, so init is not the
	 * only way in.
	 */
	protected void read(Message m) throws HL7Exception {
		message = m;
		walk(m);
	}

	private void walk(Structure s) throws HL7Exception {
		if (s instanceof Group) {
			Group g = (Group) s;
			// Depth-first over each child name and all its repetitions, so nested order and
			// observation groups flatten into one segment sequence.
			for (String name : g.getNames())
				for (Structure child : g.getAll(name))
					walk(child);
			return;
		}
		Segment seg = (Segment) s;
		switch (seg.getName()) {
		case "MSH":
			msh = msh == null ? seg : msh;
			break;
		case "PID":
			pid = pid == null ? seg : pid;
			break;
		case "PV1":
			pv1 = pv1 == null ? seg : pv1;
			break;
		case "ORC":
			orc = orc == null ? seg : orc;
			break;
		case "OBR":
			obrs.add(seg);
			obxs.add(new ArrayList<>());
			last = seg;
			break;
		case "OBX":
			// An OBX before any OBR has no order to join and is dropped; last stays null, so NTEs
			// after it are dropped too.
			if (!obxs.isEmpty()) {
				obxs.get(obxs.size() - 1).add(seg);
				last = seg;
			}
			break;
		case "NTE":
			// NTEs before the first OBR have no owner and are dropped; the stored text is NTE-3,
			// component 1.
			if (last != null)
				comments.computeIfAbsent(last, k -> new ArrayList<>()).add(get(seg, 3, 1));
			break;
		default:
		}
	}

	/** Component of the first repetition of a field, "" where the segment or value is missing. */
	protected static String get(Segment s, int field, int component) {
		return get(s, field, 0, component);
	}

	/**
	 * Field and component are 1-based, rep is 0-based, and subcomponent 1 is always read. A null
	 * segment, a null value and an HL7Exception all give "", so getters never fail on partial
	 * messages.
	 */
	private static String get(Segment s, int field, int rep, int component) {
		try {
			String v = s == null ? null : Terser.get(s, field, rep, component, 1);
			return v == null ? "" : v;
		} catch (HL7Exception e) {
			return "";
		}
	}

	private static int reps(Segment s, int field) {
		try {
			// Repetitions present, e.g. 2 for an OBR-28 holding two doctors; 0 for a null segment
			// or an unreadable field.
			return s == null ? 0 : s.getField(field).length;
		} catch (HL7Exception e) {
			return 0;
		}
	}

	private static <T> T at(List<T> list, int i) {
		// A null list or an out-of-range index gives null, which is how a bad i in obx(i, j)
		// becomes a null segment and then "".
		return list != null && i >= 0 && i < list.size() ? list.get(i) : null;
	}

	/** An HL7 timestamp laid out in the pattern, cut to the digits it has. */
	private static String formatDate(String ts, String pattern) {
		// Everything from the first non-digit on is cut, such as a time zone:
		// "20261201083000-0500" keeps "20261201083000".
		String digits = ts.replaceFirst("[^0-9].*", "");
		StringBuilder sb = new StringBuilder();
		// Each pattern letter takes the next digit and any other character is copied, until either
		// runs out. "20261201083000" gives "2026-12-01 08:30:00", "202612011" gives "2026-12-01
		// 1", and "20261201" stops at "2026-12-01" with no trailing space.
		for (int i = 0, j = 0; i < pattern.length() && j < digits.length(); i++)
			sb.append(Character.isLetter(pattern.charAt(i)) ? digits.charAt(j++) : pattern.charAt(i));
		return sb.toString();
	}

	private static String formatDate(String ts) {
		return formatDate(ts, "yyyy-MM-dd HH:mm:ss");
	}

	private Segment obr(int i) {
		return at(obrs, i);
	}

	private Segment obx(int i, int j) {
		return at(at(obxs, i), j);
	}

	private List<String> comments(Segment s) {
		List<String> l = s == null ? null : comments.get(s);
		return l == null ? Collections.<String> emptyList() : l;
	}

	/** An XCN name as "given family". */
	private static String name(Segment s, int field, int rep) {
		// Component 3 is the given name and 2 the family name; JoinList drops a blank part, so a
		// missing given name leaves the family name alone.
		return new JoinList(" ", get(s, field, rep, 3), get(s, field, rep, 2)).toString();
	}

	@Override
	public String getMsgType() {
		return get(msh, 9, 1);
	}

	@Override
	public String getMsgDate() {
		return formatDate(get(msh, 7, 1));
	}

	@Override
	public String getMsgPriority() {
		return get(obr(0), 5, 1);
	}

	@Override
	public int getOBRCount() {
		return obrs.size();
	}

	@Override
	public int getOBXCount(int i) {
		List<Segment> l = at(obxs, i);
		return l == null ? 0 : l.size();
	}

	@Override
	public String getOBRName(int i) {
		String name = get(obr(i), 4, 2);
		// The OBR-4 text, else its code.
		return name.isEmpty() ? get(obr(i), 4, 1) : name;
	}

	@Override
	public String getTimeStamp(int i, int j) {
		return formatDate(get(obx(i, j), 14, 1));
	}

	@Override
	public boolean isOBXAbnormal(int i, int j) {
		String flag = getOBXAbnormalFlag(i, j);
		// Any flag but "" and "N" counts, e.g. "H" or "A".
		return !flag.isEmpty() && !flag.equals("N");
	}

	@Override
	public String getOBXAbnormalFlag(int i, int j) {
		return get(obx(i, j), 8, 1);
	}

	/** OBR-24 of the OBX's OBR, else that OBR's name. */
	@Override
	public String getObservationHeader(int i, int j) {
		String header = get(obr(i), 24, 1);
		// The header belongs to OBR i, so every OBX of one OBR shares it.
		return header.isEmpty() ? getOBRName(i) : header;
	}

	@Override
	public String getOBXIdentifier(int i, int j) {
		return get(obx(i, j), 3, 1);
	}

	@Override
	public String getOBXValueType(int i, int j) {
		return get(obx(i, j), 2, 1);
	}

	@Override
	public String getOBXName(int i, int j) {
		String name = get(obx(i, j), 3, 2);
		return name.isEmpty() ? getOBXIdentifier(i, j) : name;
	}

	/** FT line breaks come back as "<br />", where LaboHtmlFormatter splits them. */
	@Override
	public String getOBXResult(int i, int j) {
		String result = get(obx(i, j), 5, 1);
		// Only FT values change: "one\.br\two" becomes "one<br />two".
		return getOBXValueType(i, j).equals("FT") ? result.replace("\\.br\\", "<br />") : result;
	}

	@Override
	public String getOBXReferenceRange(int i, int j) {
		return get(obx(i, j), 7, 1);
	}

	@Override
	public String getOBXUnits(int i, int j) {
		return get(obx(i, j), 6, 1);
	}

	@Override
	public String getOBXResultStatus(int i, int j) {
		return get(obx(i, j), 11, 1);
	}

	@Override
	public List<String> getHeaders() {
		List<String> headers = new ArrayList<>();
		for (int i = 0; i < obrs.size(); i++) {
			// Distinct headers, in the order their first OBR appears, e.g. [HEMATOLOGY,
			// Electrolytes].
			String header = getObservationHeader(i, 0);
			if (!headers.contains(header))
				headers.add(header);
		}
		return headers;
	}

	@Override
	public int getOBRCommentCount(int i) {
		return comments(obr(i)).size();
	}

	@Override
	public String getOBRComment(int i, int j) {
		String c = at(comments(obr(i)), j);
		// A comment index past the end gives "" rather than null.
		return c == null ? "" : c;
	}

	@Override
	public int getOBXCommentCount(int i, int j) {
		return comments(obx(i, j)).size();
	}

	@Override
	public String getOBXComment(int i, int j, int k) {
		String c = at(comments(obx(i, j)), k);
		return c == null ? "" : c;
	}

	@Override
	public String getPatientName() {
		// Family name first, as "TREMBLAY, HELENE".
		return new JoinList(", ", getLastName(), getFirstName()).toString();
	}

	@Override
	public String getFirstName() {
		return get(pid, 5, 2);
	}

	@Override
	public String getLastName() {
		return get(pid, 5, 1);
	}

	@Override
	public String getDOB() {
		return formatDate(get(pid, 7, 1), "yyyy-MM-dd");
	}

	/** Whole years from the date of birth to the service date, or to today where there is none. */
	@Override
	public String getAge() {
		try {
			String service = formatDate(get(obr(0), 7, 1), "yyyyMMdd");
			// Fewer than 8 digits means no usable service date, so today is used instead.
			LocalDate to = service.length() == 8 ? LocalDate.parse(service, DateTimeFormatter.BASIC_ISO_DATE) : LocalDate.now();
			// An empty or short birth date fails to parse and the age is ""; birth 19800315 and
			// service 20261201 give 46.
			LocalDate dob = LocalDate.parse(formatDate(get(pid, 7, 1), "yyyyMMdd"), DateTimeFormatter.BASIC_ISO_DATE);
			return String.valueOf(Period.between(dob, to).getYears());
		} catch (DateTimeParseException e) {
			return "";
		}
	}

	@Override
	public String getSex() {
		return get(pid, 8, 1);
	}

	@Override
	public String getHealthNum() {
		String num = get(pid, 2, 1);
		return num.isEmpty() ? get(pid, 3, 1) : num;
	}

	@Override
	public String getHomePhone() {
		return get(pid, 13, 1);
	}

	@Override
	public String getWorkPhone() {
		return get(pid, 14, 1);
	}

	@Override
	public String getPatientLocation() {
		return get(pv1, 3, 1);
	}

	@Override
	public String getServiceDate() {
		return formatDate(get(obr(0), 7, 1));
	}

	@Override
	public String getOrderStatus() {
		return get(obr(0), 25, 1);
	}

	@Override
	public int getOBXFinalResultCount() {
		int count = 0;
		for (List<Segment> l : obxs)
			for (Segment obx : l) {
				String status = get(obx, 11, 1);
				// Final and corrected results are counted across all OBRs.
				if (status.equals("F") || status.equals("C"))
					count++;
			}
		return count;
	}

	@Override
	public String getClientRef() {
		String ref = get(orc, 2, 1);
		// ORC-2 if present, else OBR-2 of the first OBR.
		return ref.isEmpty() ? get(obr(0), 2, 1) : ref;
	}

	@Override
	public String getAccessionNum() {
		return get(obr(0), 3, 1);
	}

	@Override
	public String getDocName() {
		return name(obr(0), 16, 0);
	}

	@Override
	public String getCCDocs() {
		JoinList names = new JoinList(", ");
		for (int r = 0; r < reps(obr(0), 28); r++)
			names.add(name(obr(0), 28, r));
		return names.toString();
	}

	@Override
	public ArrayList getDocNums() {
		ArrayList<String> nums = new ArrayList<>();
		// The ID component of each repetition of OBR-16, then of OBR-28, with blank IDs skipped.
		for (int field : new int[] { 16, 28 })
			for (int r = 0; r < reps(obr(0), field); r++) {
				String id = get(obr(0), field, r, 1);
				if (!id.isEmpty())
					nums.add(id);
			}
		return nums;
	}

	@Override
	public String audit() {
		// MSH-10 is read raw; type and date go through their getters.
		return "Message " + get(msh, 10, 1) + " of type " + getMsgType() + " dated " + getMsgDate();
	}
}
