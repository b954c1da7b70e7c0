/*
 * Read-only view of one parsed HL7 lab result. `Doit` calls `init` with the raw message text right
 * after construction, before any getter. Results are addressed by an order index `i`, an
 * observation index `j` within that order, and a comment index `k`. The bounds come from
 * `getOBRCount`, `getOBXCount(i)`, `getOBRCommentCount(i)` and `getOBXCommentCount(i, j)`.
 */
package ca.ralvivio.readhl7;

import ca.uhn.hl7v2.HL7Exception;

import java.util.ArrayList;
import java.util.List;

public interface MessageHandler {
	
	/**
	 * May throw `HL7Exception` when the text cannot be parsed; `Doit` then falls back to another
	 * handler.
	 */
	public void init(String hl7Body) throws HL7Exception;
	
	public String getMsgType();
	public String getMsgDate();
	public String getMsgPriority();
	
	public int getOBRCount();
	public int getOBXCount(int i);
	public String getOBRName(int i);
	public String getTimeStamp(int i, int j);
	public boolean isOBXAbnormal(int i, int j);
	public String getOBXAbnormalFlag(int i, int j);
	public String getObservationHeader(int i, int j);
	
	public String getOBXIdentifier(int i, int j);
	public String getOBXValueType(int i, int j);
	public String getOBXName(int i, int j);
	public String getOBXResult(int i, int j);
	public String getOBXReferenceRange(int i, int j);
	public String getOBXUnits(int i, int j);
	public String getOBXResultStatus(int i, int j);
	
	public List<String> getHeaders();
	
	public int getOBRCommentCount(int i);
	public String getOBRComment(int i, int j);
	public int getOBXCommentCount(int i, int j);
	public String getOBXComment(int i, int j, int k);
	
	public String getPatientName();
	public String getFirstName();
	public String getLastName();
	public String getDOB();
	public String getAge();
	public String getSex();
	public String getHealthNum();
	public String getHomePhone();
	public String getWorkPhone();
	public String getPatientLocation();
	public String getServiceDate();
	public String getOrderStatus();
	public int getOBXFinalResultCount();
	
	public String getClientRef();
	public String getAccessionNum();
	public String getDocName();
	public String getCCDocs();
	/**
	 * Returns a raw `ArrayList`, so callers must cast its elements.
	 */
	public ArrayList getDocNums();
	
	public String audit();
}
