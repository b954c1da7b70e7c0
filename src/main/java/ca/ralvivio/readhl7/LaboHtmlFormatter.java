/*
 * Renders a parsed lab message from a MessageHandler as one HTML page, using the JATL Html builder
 * to write into an in-memory StringWriter. The constructor runs formatHl7Message, which calls the
 * section writers in a fixed order. setHeader opens html and body, setStyle adds the CSS,
 * setTopTable writes patient and order details, setSectionLabo writes one results table per
 * observation header, and setFooter adds a print button and closes every open tag. All section
 * writers share one builder, so each depends on the tags the previous one left open. getHtml
 * returns the accumulated text.
 */
package ca.ralvivio.readhl7;

import ca.ralvivio.readhl7.tools.Messages;

import com.googlecode.jatl.Html;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class LaboHtmlFormatter {

	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Holds all markup written so far. It is never cleared, so its content grows with every call
	 * to formatHl7Message.
	 */
	private final StringWriter writer = new StringWriter();
	/**
	 * Single builder shared by every section writer; it writes into writer, and element nesting
	 * follows the order in which the methods are called.
	 */
	private final Html html = new Html(writer);

	/**
	 * Builds the whole page eagerly, so getHtml already returns the full document right after
	 * construction.
	 */
	public LaboHtmlFormatter(MessageHandler h) {
		formatHl7Message(h);
	}

	/**
	 * Runs the sections in document order and returns the writer's full text. A second call
	 * appends another complete page after the first, because the writer is not reset.
	 */
	public String formatHl7Message(MessageHandler h) {
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		setHeader(html);
		setStyle(html);
		setTopTable(html,h);
		setSectionLabo(html, h);
		setFooter(html);
		return writer.toString();
	}
	
	/**
	 * Returns everything written so far without rebuilding, normally the page produced by the
	 * constructor.
	 */
	public String getHtml() {
		return writer.toString();
	}
	/**
	 * Writes one titled results table per entry of m.getHeaders(). Each table scans every OBR and
	 * OBX and keeps only the observations whose getObservationHeader equals that header, so one
	 * OBR can contribute rows to several tables.
	 */
	private void setSectionLabo(Html h, MessageHandler m)
	{
		// Counter for row striping: a row gets the highlight colour when linenum is odd. It only
		// grows when an OBX result is written, and it restarts at 0 for each header.
		int linenum=0;

		String highlight = "#E0E0FF";
		String titleColor="#FFCC00";
		String tableColor="#CCCCFF";
		// Declared once for the whole method, so its value carries over from one header, and from
		// one OBR, to the next.
		String commentaireTypeLabo = "||||||||||||";
        List<String> headers = m.getHeaders();
		int obrCount = m.getOBRCount();
        // Requires a non-null getObservationHeader for every index compared below, because equals
        // is called on it.
        for (int i = 0; i < headers.size(); i++) {
        	linenum=0;
            // Title band for the section: a 7px spacer row, then the header text in a yellow cell
            // styled by the Title2 class.
            h.table().style("page-break-inside:avoid;").bgcolor("#003399").border("0").cellpadding("0").cellspacing("0").width("100%");
       	   	h.tr().td().colspan("4").height("7").raw("&nbsp;").end().end();  
       	   	h.tr().td().bgcolor(titleColor).width("300").valign("bottom");
       	    h.div().classAttr("Title2").text(headers.get(i)).end().end();
       	    h.td();
      	    h.td().width("9").raw("&nbsp;").end(); 
      	    h.td().width("9").raw("&nbsp;").end(); 
      	    h.td().width("*").raw("&nbsp;").end(); 
      	    h.end().end().end();
      	    // Results table that stays open until the h.end() after the OBR loop; every row
      	    // written inside the loop belongs to it.
      	    h.table().width("100%").border("0").cellspacing("0").cellpadding("2").bgcolor(tableColor).name("tblDiscs").id("tblDiscs");

     	   	// Column header row with seven labelled columns, whose widths add up to
     	   	// 25+15+5+15+10+15+6 = 91%.
     	   	h.tr().classAttr("Field2");
    	   	h.td().width("25%").align("middle").valign("bottom").classAttr("Cell")
    	   		.text(Messages.getString("oscarMDS.segmentDisplay.formTestName")).end();  
    	   	h.td().width("15%").align("middle").valign("bottom").classAttr("Cell")
    	   		.text(Messages.getString("oscarMDS.segmentDisplay.formResult")).end();  
    	   	h.td().width("5%").align("middle").valign("bottom").classAttr("Cell")
    	   		.text(Messages.getString("oscarMDS.segmentDisplay.formAbn")).end();  
    	   	h.td().width("15%").align("middle").valign("bottom").classAttr("Cell")
    	   		.text(Messages.getString("oscarMDS.segmentDisplay.formReferenceRange")).end();  
    	   	h.td().width("10%").align("middle").valign("bottom").classAttr("Cell")
    	   		.text(Messages.getString("oscarMDS.segmentDisplay.formUnits")).end();  
    	   	h.td().width("15%").align("middle").valign("bottom").classAttr("Cell")
    	   		.text(Messages.getString("oscarMDS.segmentDisplay.formDateTimeCompleted")).end();  
    	   	h.td().width("6%").align("middle").valign("bottom").classAttr("Cell")
    	   		.text(Messages.getString("oscarMDS.segmentDisplay.formNew")).end();  
    	   	h.end();
    	   	// Name of the last OBR seen, reset per header; it stops the same OBR name from being
    	   	// printed again for consecutive OBRs.
    	   	String obrNamePrec = "";
    	   	// OBR comments collected for the current OBR and written after its results, then
    	   	// cleared.
    	   	List<String> obrComments = new ArrayList<>();
           	for (int j = 0; j < obrCount; j++){
           		// Set once this OBR's name row has been written; while true, result names are
           		// indented by three non-breaking spaces instead of one.
           		boolean obrFlag = false;
           		int obxCount = m.getOBXCount(j);
           		String obrName = m.getOBRName(j);
           		
           		// Collects the OBR comments only when the OBR's first OBX belongs to this header,
           		// so those comments appear in that one section only.
           		if (m.getObservationHeader(j,0).equals(headers.get(i)))
           			for (int l = 0; l < m.getOBRCommentCount(j); l++) {
           				commentaireTypeLabo = m.getOBRComment(j, l);
           				obrComments.add(commentaireTypeLabo);
           			}
            	for(int k = 0; k < obxCount; k++){
            		// Fresh per OBX; it is filled only when the OBX passes the status and header
            		// test below, and then written right after that result's row.
            		List<String> obxComments = new ArrayList<>();
            		if (obxCount == 0) {
            			String obrName2 = m.getOBRName(j+1);

            			if (obrName2.length() > 0) {
            				obrName += (obrName.length() > 0 ? " - " : "") + obrName2;
            			}
            		}
            		// Writes the OBR name row once, before the first OBX of this header. It is
            		// skipped when the previous OBR name contains this one, e.g. a previous name
            		// "CBC PANEL" and a current name "CBC" print no second name row.
            		if (!obrFlag && !obrName.equals("") && !obrNamePrec.contains(obrName) && m.getObservationHeader(j,k).equals(headers.get(i))){
            			h.tr().bgcolor((linenum%2 == 1) ? highlight : "");
            			h.td().valign("top").align("left").text(obrName).end();
            			h.td().colspan("6").raw("&nbsp;").end().end();
                		obrFlag = true;
            		}
           			// Updated after every OBX, so the contains test above compares against the OBR
           			// processed most recently under this header.
           			obrNamePrec = obrName;
        	        String obxName = m.getOBXName(j, k);
        	        // Results with status "DNS" are not shown at all, nor are their comments.
        	        if (!m.getOBXResultStatus(j, k).equals("DNS") && m.getObservationHeader(j,k).equals(headers.get(i))){
        	        	// Incremented before the row is written, so the first result of a section
        	        	// has linenum 1 and gets the highlight colour.
        	        	linenum++;
        	        	String lineClass="NormalRes";//defaulted to normal
        	        	// Flag to class mapping: "L..." gives HiLoRes (blue), "A", "H..." or
        	        	// isOBXAbnormal gives AbnormalRes (red), anything else keeps NormalRes
        	        	// (black). A null flag always stays NormalRes, because isOBXAbnormal is
        	        	// only consulted when the flag is non-null.
        	        	String abnormal = m.getOBXAbnormalFlag(j, k);
        	        	if(abnormal!=null&&(abnormal.startsWith("L")))
        	        		lineClass="HiLoRes";
        	        	else if (abnormal!=null&&(abnormal.equals("A") || abnormal.startsWith("H") || m.isOBXAbnormal(j,k))) 
        	                lineClass="AbnormalRes";
        	            // FT results are split at the first "<br />": the part before it fills the
        	            // result column and the remainder goes on its own full-width row.
        	            if (m.getOBXValueType(j, k) != null && m.getOBXValueType(j, k).equalsIgnoreCase("FT")){
        	            	String[] dividedString = divideStringAtFirstNewline(m.getOBXResult(j, k));
        	            	h.tr().bgcolor((linenum%2 == 1) ? highlight : "").classAttr(lineClass);
    	            		// With obrFlag set the name is indented under the OBR name row;
    	            		// otherwise it gets a single leading space.
    	            		h.td().valign("top").align("left").raw(obrFlag ? "&nbsp; &nbsp; &nbsp;" : "&nbsp;").text(obxName).end();
    	            		h.td().align("right").text(dividedString[0]).end();
    	            		h.td().align("center").valign("top").text(m.getOBXAbnormalFlag(j, k)).end();
    	            		h.td().align("left").valign("top").text(m.getOBXReferenceRange(j, k)).end();
    	            		h.td().align("left").valign("top").text(m.getOBXUnits(j, k)).end();
    	            		h.td().align("center").valign("top").text(m.getTimeStamp(j, k)).end();
    	            		h.td().align("center").valign("top").text(m.getOBXResultStatus(j, k)).end();
    	            		h.end();
    	            		// A null second part means the result contained no "<br />", so no
    	            		// extra row is written.
    	            		if(dividedString[1] != null){
    	            			h.tr().td().colspan("7").style("padding-left:10px;").text(dividedString[1]).end().end();
    	            		}
	            		}
        	            else if (m.getOBXValueType(j, k) != null && m.getOBXValueType(j, k).equalsIgnoreCase("TX")) {
        	                // TX results always use NormalRes, whatever the abnormal flag gave,
        	                // and the whole text goes into one preformatted cell after the name.
        	                h.tr().bgcolor((linenum%2 == 1) ? highlight : "").classAttr("NormalRes");
        	                h.td().valign("top").align("left").raw(obrFlag ? "&nbsp; &nbsp; &nbsp;" : "&nbsp;").text(obxName).end();
        	                h.td().valign("top").align("left").colspan("8").pre().style("margin:0px 0px 0px 100px;").text(m.getOBXResult(j, k)).end().end().end();
        	            }
        	            else {
        	            	// Generic results are written as a seven-column row only when they
        	            	// have a name; unnamed ones are handled by the block after the OBX
        	            	// loop.
        	            	if (StringUtils.isNotEmpty(obxName)) {
        	            		h.tr().bgcolor((linenum%2 == 1) ? highlight : "").classAttr(lineClass);
        	            		h.td().valign("top").align("left").raw(obrFlag ? "&nbsp; &nbsp; &nbsp;" : "&nbsp;").text(obxName).end();
        	            		h.td().align("right").text(m.getOBXResult(j, k)).end();
        	            		h.td().align("center").valign("top").text(m.getOBXAbnormalFlag(j, k)).end();
        	            		h.td().align("left").valign("top").text(m.getOBXReferenceRange(j, k)).end();
        	            		h.td().align("left").valign("top").text(m.getOBXUnits(j, k)).end();
        	            		h.td().align("center").valign("top").text(m.getTimeStamp(j, k)).end();
        	            		h.td().align("center").valign("top").text(m.getOBXResultStatus(j, k)).end();
        	            		h.end();
        	            	}
        	            }
        	            for (int l = 0; l < m.getOBXCommentCount(j,k); l++) {
        	            	obxComments.add(m.getOBXComment(j, k, l));
        	            }
        	        }

    	        	// Each comment is written as its own indented preformatted row and uses the
    	        	// current linenum, so it shares the stripe colour of the result above it.
    	        	for (String comment : obxComments) {
    	                h.tr().bgcolor((linenum%2 == 1) ? highlight : "").classAttr("NormalRes");
    	                h.td().valign("top").align("left").colspan("8").pre().style("margin:0px 0px 0px 100px;").text(comment).end().end().end();
    	            }
    	        }
            	// For an OBR with no OBX, the comments stored at OBX index 0 are written instead.
            	// This block has no header test, so it runs for this OBR in every section table.
            	if (obxCount == 0){
            		System.out.println("Would show comments???");
	    	        for (int l = 0; l < m.getOBXCommentCount(j,0); l++) {
	    	        		String comment = m.getOBXComment(j, 0, l);
	    	        	
	    	        		// Skips any OBX comment that starts with the current
	    	        		// commentaireTypeLabo. That is the initial run of pipes, the last OBR
	    	        		// comment gathered for the header, or the last OBR comment printed for
	    	        		// an earlier OBR.
	    	        		if (!comment.startsWith(commentaireTypeLabo)) {
		    			h.tr().bgcolor((linenum%2 == 1) ? highlight : "").classAttr("NormalRes");
		    					h.td().valign("top").align("left").colspan("8").pre().style("margin:0px 0px 0px 100px;").text(comment).end().end().end();
		    					}
		              }
            	}
            	// Second pass for OBRs whose first OBX belongs to this header: OBX results with an
            	// empty name are written as plain full-width rows. The generic branch above skips
            	// these rows.
            	if (m.getObservationHeader(j,0).equals(headers.get(i))){
        			for (int k = 0; k < obxCount; k++){
        				// If no name row was written yet and the first OBX is unnamed, the OBR
        				// name is written here so the unnamed results still sit under a title.
        				if (!obrFlag && m.getOBXName(j,0).equals("")){
        					h.tr().bgcolor((linenum%2 == 1) ? highlight : "");
                			h.td().valign("top").align("left").text(m.getOBRName(j)).end();
                			h.td().colspan("6").raw("&nbsp;").end().end();
                    		obrFlag = true;
        				}
        				if (m.getOBXName(j,k).equals("")){
    	        			String result = m.getOBXResult(j,k);
        					h.tr().bgcolor((linenum%2 == 1) ? highlight : "");
    						h.td().colspan("7").valign("top").align("left").text(result).end().end();
        				}
    	    		}

            	}
        		// Holds comments only if the OBR passed the header test when they were collected,
        		// so OBRs from other sections add nothing here.
        		if(!obrComments.isEmpty())
        			for (String comment: obrComments) {
        		        // The reset runs before each comparison, so only a comment exactly equal
        		        // to "%%%" is suppressed. The assignment after the test matters only after
        		        // the loop, where it carries the last comment into the prefix test on OBX
        		        // comments for later OBRs.
        		        commentaireTypeLabo = "%%%";
                    		if (!commentaireTypeLabo.equals(comment)) {
    					h.tr().bgcolor((linenum%2 == 1) ? highlight : "").classAttr("NormalRes");
    					h.td().valign("top").align("left").colspan("8").pre().style("margin:0px 0px 0px 100px;").text(comment).end().end().end();
                    		}
                    			commentaireTypeLabo = comment;
                    }
        		// Emptied after each OBR so its comments are not repeated after the next OBR's
        		// results.
        		obrComments.clear();
           }
    	   // Closes the results table opened for this header before the next header's title band
    	   // starts.
    	   h.end();
    	}
	} 

	/**
	 * Writes the report header: a two-cell title row, then a details row with nested tables for
	 * patient name, birth date, age and sex, health number, phones and location. After those come
	 * service date, report status, client reference and accession, and a last row with the
	 * requesting client and the CC list.
	 */
	private void setTopTable(Html h, MessageHandler m){
		h.table()
			.width("100%")
			.border("1")
			.cellspacing("0")  
			.cellpadding("3")
			.bgcolor("#9999CC")
			.style("bordercolordark=\"#bfcbe3\"");
		// Title row: a 66% and a 33% cell, each holding a label taken from Messages by key.
		h.tr().td()
			.width("66%")
			.align("middle")
			.classAttr("Cell")
			.div()
				.classAttr("Field2").text(Messages.getString("oscarMDS.segmentDisplay.formDetailResults")).end()
			.end()
			.td()
				.width("33%")
				.align("middle")
				.classAttr("Cell")
				.div()
					.classAttr("Field2").text(Messages.getString("oscarMDS.segmentDisplay.formResultsInfo")).end()
			.end().end();
		// Each field is a pair of cells, a bold label from Messages followed by the value from the
		// handler. The end() chain has to match every table, tr, td and div opened here.
		h.tr()
			.td()
				.bgcolor("white")
				.valign("top")
				.table()
					.valign("top")
					.border("0")
					.cellpadding("2")
					.cellspacing("0")
					.width("100%")
					.tr()
						.valign("top")
						.td()
							.valign("top")
							.width("33%")
							.align("left")
							.table()
								.width("100%")
								.border("0")
								.cellpadding("2")
								.cellspacing("0")
								.valign("top")
								.tr()
									.td()
										.valign("top")
										.align("left")
										.table()
											.valign("top")
											.border("0")
											.cellpadding("3")
											.cellspacing("0")
											.width("100%")
											.tr()
												.td()
													.nowrap(null)
													.div()
														.classAttr("FieldData")
														.strong().text(Messages.getString("oscarMDS.segmentDisplay.formPatientName")+": ").end()
													.end()
												.end()
												.td()
													.nowrap(null)
													.div()
														.classAttr("FieldData").nowrap("nowrap").text(m.getPatientName())
													.end()
												.end()
												.td()
													.colspan("2")
												.end()
											.end()
											.tr()
												.td()
													.nowrap(null)
													.div()
														.classAttr("FieldData")
														.strong().text(Messages.getString("oscarMDS.segmentDisplay.formDateBirth")+": ").end()
													.end()
												.end()
												.td()
													.nowrap(null)
													.div()
														.classAttr("FieldData")
														.nowrap("nowrap").text(m.getDOB())
													.end()
												.end()
												.td()
													.colspan("2")
												.end()
											.end()
											.tr()
												.td()
													.nowrap(null)
													.div()
														.classAttr("FieldData")
														.strong().text(Messages.getString("oscarMDS.segmentDisplay.formAge")+": ").end()
													.end()
												.end()
												.td()
													.nowrap(null)
													.div()
														.classAttr("FieldData").text(m.getAge())
													.end()
												.end()
												.td()
													.nowrap(null)
													.div()
														.classAttr("FieldData")
														.strong().text(Messages.getString("oscarMDS.segmentDisplay.formSex")+": ").end()
													.end()
												.end()
												.td()
													.align("left")
													.nowrap(null)
													.div()
														.classAttr("FieldData").text(m.getSex())
													.end()
												.end()
											.end()
											.tr()
												.td()
													.nowrap(null)
													.div()
														.classAttr("FieldData").strong().text(Messages.getString("oscarMDS.segmentDisplay.formHealthNumber")+": ").end()
													.end()
												.end()
												.td()
													.nowrap(null)
													.div()
														.classAttr("FieldData").nowrap("nowrap").text(m.getHealthNum())
													.end()
												.end()
												.td()
													.colspan("2")
												.end()
											.end()
										.end()
									.end()
							.td()
								.width("33%")
								.valign("top")
								.table()
									.valign("top")
									.border("0")
									.cellpadding("3")
									.cellspacing("0")
									.width("100%")
									.tr()
										.td()
											.nowrap(null)
											.div()
												.align("left")
												.classAttr("FieldData")
												.strong().text(Messages.getString("oscarMDS.segmentDisplay.formHomePhone")+": ").end()
											.end()
										.end()
										.td()
											.nowrap(null)
											.div()
												.align("left")
												.classAttr("FieldData").nowrap("nowrap").text(m.getHomePhone())
											.end()
										.end()
									.end()
									.tr()
										.td()
											.nowrap(null)
											.div()
												.align("left")
												.classAttr("FieldData")
												.strong().text(Messages.getString("oscarMDS.segmentDisplay.formWorkPhone")+": ").end()
											.end()
										.end()
										.td()
											.nowrap(null)
											.div()
												.align("left")
												.classAttr("FieldData").nowrap("nowrap").text(m.getWorkPhone())
											.end()
										.end()
									.end()
									.tr()
										.td()
											.nowrap(null)
											.div()
												.align("left")
												.classAttr("FieldData").nowrap("nowrap")
											.end()
										.end()
										.td()
											.nowrap(null)
											.div()
												.align("left")
												.classAttr("FieldData").nowrap("nowrap")
											.end()
										.end()
									.end()
									.tr()
										.td()
											.nowrap(null)
											.div()
												.align("left")
												.classAttr("FieldData")
												.strong().text(Messages.getString("oscarMDS.segmentDisplay.formPatientLocation")+": ").end()
											.end()
										.end()
										.td()
											.nowrap(null)
											.div()
												.align("left")
												.classAttr("FieldData").nowrap("nowrap").text(m.getPatientLocation())
											.end()
										.end()
									.end() //tr
								.end()
							.end()
						.end()
					.end()
				.end()
			.end()
			.end()
			.end()
							.td()
								.bgcolor("white")
								.valign("top")
								.table()
									.width("100%")
									.border("0")
									.cellspacing("0")
									.cellpadding("1")
									.tr().td()
										.div().classAttr("FieldData")
											.strong().text(Messages.getString("oscarMDS.segmentDisplay.formDateService")+": ").end()
										.end()
									.end()
									.td().div().classAttr("FieldData").nowrap("nowrap").text(m.getServiceDate()).end().end()
								.end()
								.tr().td()
									.div().classAttr("FieldData")
										.strong().text(Messages.getString("oscarMDS.segmentDisplay.formReportStatus")+": ").end()
									.end()
								.end()
								.td().div().classAttr("FieldData").nowrap("nowrap");
										// The builder chain is broken here to choose the status
										// text: "F" gives Final, "C" gives Corrected, and any
										// other value, such as "P", gives Partial. getOrderStatus
										// must not return null, since equals is called on it.
										if (m.getOrderStatus().equals("F"))
											h.text(Messages.getString("oscarMDS.segmentDisplay.Final"));
										else if (m.getOrderStatus().equals("C"))
											h.text(Messages.getString("oscarMDS.segmentDisplay.Corrected"));
										else
											h.text(Messages.getString("oscarMDS.segmentDisplay.Partial"));
									// Resumes the chain on the div left open above, then closes
									// the div, td, tr and table around the status.
									h.end() //div
									.end() //td
								.end() //tr
								.end() //table
							.table().tr().td().end().end()
				.tr()
					.td()
						.nowrap(null)
						.div()
							.classAttr("FieldData")
							.strong().text(Messages.getString("oscarMDS.segmentDisplay.formClientRefer")+": ").end()
						.end()
					.end() 
					.td()
						.nowrap(null)
						.div()
							.classAttr("FieldData").nowrap("nowrap").text(m.getClientRef())
						.end()
					.end() 
				.end() //tr
				.tr()
					.td()
						.div()
							.classAttr("FieldData")
							.strong().text(Messages.getString("oscarMDS.segmentDisplay.formAccession")+": ").end()
						.end()
					.end() 
					.td()
						.div()
							.classAttr("FieldData").nowrap("nowrap").text(m.getAccessionNum())
						.end()
					.end() 
				.end() //tr
			.end()
			.end()
			.end()
			.tr()
				.td()
					.bgcolor("white")
					.colspan("2")
					.table()
						.width("100%")
						.border("0")
						.cellspacing("0")
						.cellpadding("9")
						.tr()
							.bgcolor("white")
							.classAttr("FieldData")
						.td().strong().text(Messages.getString("oscarMDS.segmentDisplay.formRequestingClient")+": ").end().text(m.getDocName()).end()
						.td()
							.bgcolor("white")
							.align("right")
							.div()
								.classAttr("FieldData")
								.strong()
								.text(Messages.getString("oscarMDS.segmentDisplay.formCCClient")+": ")
								.end()
							.text(m.getCCDocs()).end().end()
						.end() //tr
					.tr().td()
						.align("center")
						.bgcolor("white")
						.colspan("2")
				.end().end().end()
		.end().end().end();
	}

	/**
	 * Opens html, writes an empty head and leaves body open. Because head is already closed, the
	 * style element from setStyle ends up inside body.
	 */
	private void setHeader(Html h)
	{  
		h.html()                  
			    .head()
			    .end()
			  .body();
	}

	private void setFooter(Html h){
		// Raw markup for a button that calls window.print(); the DoNotPrint class is on the
		// wrapping div.
		String printButton = "<div name=\"FunctionButtons\" class=\"DoNotPrint\">" +
			"<table>" +
			"<tr>" +
			"<td class=\"subjectline\">" +
				"<input value=\"Imprimer / Print\" name=\"PrintButton\" onclick=\"javascript:window.print()\" type=\"button\">" +
			"</td>" +
			"</tr>" +
			"</table>" +
			"</div>";
		h.raw(printButton);
		// Must run last: it closes body, html and anything else still open, which finishes the
		// document.
		h.endAll();//end all remaining open tags
	}
	/**
	 * Writes the CSS inside HTML comment markers. The row classes chosen in setSectionLabo map to
	 * colours here: NormalRes is black, AbnormalRes red and HiLoRes blue, all bold 8pt.
	 */
	private void setStyle(Html h) {
		h.style().type("text/css")
			.raw("<!-- " +
				".RollRes {" +
				  "font-weight:700;" +
				  "font-size:8pt;" +
				  "color:white;" +
			  	  "font-family:Verdana,Arial,Helvetica}" +
				".RollRes a:link {color:white}" +
				".RollRes a:hover {color:white}" +
				".RollRes a:visited {color:white}" +
				".RollRes a:active {color:white}" +
				
				".AbnormalRollRes {" +
				  "font-weight:700;" +
				  "font-size:8pt;" +
				  "color:red;" +
				  "font-family:Verdana,Arial,Helvetica}" +
				".AbnormalRollRes a:link {color:red}" +
				".AbnormalRollRes a:hover {color:red}" +
				".AbnormalRollRes a:visited {color:red}" +
				".AbnormalRollRes a:active {color:red}" +
				
				".CorrectedRollRes {" +
				  "font-weight:700;" +
				  "font-size:8pt;" +
				  "color:yellow;" +
				  "font-family:Verdana,Arial,Helvetica}" +
				".CorrectedRollRes a:link {color:yellow}" +
				".CorrectedRollRes a:hover {color:yellow}" +
				".CorrectedRollRes a:visited {color:yellow}" +
				".CorrectedRollRes a:active {color:yellow}" +
				
				".AbnormalRes {" +
				  "font-weight:bold;" +
				  "font-size:8pt;"+
				  "color:red;" +
				  "font-family:Verdana,Arial,Helvetica}" +
				".AbnormalRes a:link {color:red}" +
				".AbnormalRes a:hover {color:red}" +
				".AbnormalRes a:visited {color:red}" +
				".AbnormalRes a:active {color:red}" +
				
				".NormalRes {" +
				  "font-weight:bold;"+
				  "font-size:8pt;"+
				  "color:black;"+
				  "font-family:Verdana,Arial,Helvetica}"+
				".NormalRes a:link {color:black}"+
				".NormalRes a:hover {color:black}"+
				".NormalRes a:visited {color:black}"+
				".NormalRes a:active {color:black}"+
				
				".HiLoRes {"+
				  "font-weight:bold;"+
				  "font-size:8pt;"+
				  "color:blue;"+
				  "font-family:Verdana,Arial,Helvetica}"+
				".HiLoRes a:link {color:blue}"+
				".HiLoRes a:hover {color:blue}"+
				".HiLoRes a:visited {color:blue}"+
				".HiLoRes a:active {color:blue}"+
				
				".CorrectedRes {"+
				  "font-weight:bold;"+
				  "font-size:8pt;"+
				  "color:#E000D0;"+
				  "font-family:Verdana,Arial,Helvetica}"+
				".CorrectedRes a:link {color:#6da997}"+
				".CorrectedRes a:hover {color:#6da997}"+
				".CorrectedRes a:visited {color:#6da997}"+
				".CorrectedRes a:active {color:#6da997}"+
				
				".Field {"+
				  "font-weight:bold;"+ 
				  "font-size:8.5pt;"+ 
				  "color:black;" +
				  "font-family:Verdana,Arial,Helvetica}"+
				"div.Field a:link {color:black}" +
				"div.Field a:hover {color:black}" +
				"div.Field a:visited {color:black}" +
				"div.Field a:active {color:black}" +
				
				".Field2 {" +
				  "fontweight:bold;" +
				  "font-size:8pt;" +
				  "color:#ffffff;" +
				  "font-family:Verdana,Arial,Helvetica}" +
				"div.Field2 {font-weight:bold;font-size:8pt;color:#ffffff;font-family:Verdana,Arial,Helvetica}" +
				"div.FieldData {font-weight:normal;font-size:8pt;color:black;font-family:Verdana,Arial,Helvetica}" +
				"div.Field3 {font-weight:normal;font-size:8pt;color:black;font-style:italic; font-family:Verdana,Arial,Helvetica}" +
				
				"div.Title {"+
				  "font-weight:800;"+ 
				  "font-size:10pt;"+ 
				  "color:white;" +
				  "font-family:Verdana,Arial,Helvetica;"+
				  "padding-top:4pt;padding-bottom: 2pt}"+
				"div.Title a:link {color:white}"+ 
				"div.Title a:hover {color:white}"+ 
				"div.Title a:visited {color:white}"+ 
				"div.Title a:active {color:white}"+ 
				"div.Title2 {"+
				  "font-weight:bolder;"+ 
				  "font-size:9pt;"+ 
				  "color:black;"+
				  "text-indent:5pt; "+ 
				  "font-family:Verdana,Arial,Helvetica;padding:10pt 15pt 2pt 2pt}"+
				"div.Title2 a:link {color:black}"+ 
				"div.Title2 a:hover {color:black}"+ 
				"div.Title2 a:visited {color:black}"+ 
				"div.Title2 a:active {color:black}"+
				
				".Cell {background-color:#9999CC;"+
				   "border-left:thin solid #CCCCFF; "+
				   "border-right:thin solid #6666CC; "+ 
				   "border-top:thin solid #CCCCFF; "+ 
				   "border-bottom:thin solid #6666CC}"+
				".Cell2 {background-color:#376c95;"+
				  "border-left-style:none;"+ 
				  "border-left-width:medium; "+
				  "border-right-style:none;"+ 
				  "border-right-width:medium; "+ 
				  "border-top:thin none #bfcbe3;"+ 
				  "border-bottom-style:none; "+ 
				  "border-bottom-width:medium}"+
				".Cell3 {"+
				  "background-color:#add9c7;"+
				  "border-left:thin solid #dbfdeb; "+ 
				  "border-right:thin solid #5d9987; "+ 
				  "border-top:thin solid #dbfdeb; "+ 
				  "border-bottom:thin solid #5d9987}"+
				".CellHdr {"+
				  "background-color:#cbe5d7;"+
				  "border-right-style:none;"+ 
				  "border-right-width: medium;"+ 
				  "border-bottom-style:none;"+ 
				  "border-bottom-width:medium}"+
				".Nav {"+
				  "font-weight:bold;"+ 
				  "font-size:8pt;"+ 
				  "color:black;"+ 
				  "font-family:Verdana,Arial,Helvetica}"+
				".PageLink a:link {font-size:8pt;color:white}"+ 
				".PageLink a:hover {color:red}"+ 
				".PageLink a:visited {font-size:9pt;color:yellow}"+ 
				".PageLink a:active {font-size:12pt;color:yellow}"+ 
				".PageLink {font-family:Verdana}"+
				
				".text1 {font-size:8pt;"+ 
				  "color:black;"+ 
				  "font-family:Verdana,Arial,Helvetica}"+
				"div.txt1 {font-size:8pt;"+
				  "color:black;"+
				  "font-family:Verdana,Arial}"+
				"div.txt2 {font-weight:bolder;"+ 
				  "font-size:6pt;"+
				  "color:black;"+
				  "font-family:Verdana,Arial}"+
				"div.Title3 {font-weight:bolder;"+
				  "font-size:12pt;"+
				  "color:black;"+
				  "font-family:Verdana,Arial}"+
				".red {color:red}"+
				".text2 {font-size:7pt;"+
				  "color:black;"+ 
				  "font-family:Verdana,Arial}"+
				".white {color:white}"+
				".title1 {font-size:9pt;"+
				  "color:black;"+ 
				  "font-family:Verdana,Arial}"+
				"div.Title4 {font-weight:600;"+ 
				  "font-size:8pt;"+
				  "color:white;"+ 
				  "font-family:Verdana,Arial,Helvetica} "+
				"-->")
			.end(); //css style definitions
	}

	/**
	 * Splits s at the first "<br />" and skips the 6 characters of the tag. "12.5<br />see note"
	 * gives ["12.5", "see note"], "a<br />b<br />c" gives ["a", "b<br />c"], and "12.5" gives
	 * ["12.5", null]. A null s throws NullPointerException.
	 */
	public String[] divideStringAtFirstNewline(String s){
		int i = s.indexOf("<br />");
		String[] ret = new String[2];
		if(i == -1){
			ret[0] = s;
			ret[1] = null;
		}else{
			ret[0] = s.substring(0, i);
			ret[1] = s.substring(i+6);
		}
		return ret;
	}
}
