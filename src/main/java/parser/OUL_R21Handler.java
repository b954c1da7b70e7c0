/*
 * Adapts a HAPI v2.4 `OUL^R21` message to the chained adapter base class. It reads the `MSH`
 * segment, the patient's `PID` and a structure type from the order-observation `NTE` comments,
 * using the `hl7Message` held by the superclass.
 */
package parser;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.v24.group.OUL_R21_ORDER_OBSERVATION;
import ca.uhn.hl7v2.model.v24.message.OUL_R21;
import ca.uhn.hl7v2.model.v24.segment.MSH;
import ca.uhn.hl7v2.model.v24.segment.NTE;
import ca.uhn.hl7v2.model.v24.segment.PID;

import org.apache.log4j.Logger;

public class OUL_R21Handler extends ChainnedMessageAdapter<OUL_R21> {
	private static Logger logger = MiscUtils.getLogger();

	/**
	 * A no-argument constructor is what reflective `newInstance` calls require.
	 */
	public OUL_R21Handler() {
		super(null);
	}

	public OUL_R21Handler(OUL_R21 hl7Message) {
		super(hl7Message);
	}

	private OUL_R21_ORDER_OBSERVATION getOrderObservation()
			throws HL7Exception {
		return hl7Message.getORDER_OBSERVATION();
	}

	@Override
	public String getMessageStructureType() {
		// Returns the text of the first `NTE` whose comment-type text is non-empty. It returns
		// null when none qualifies, and also on `HL7Exception`, which is logged.
		try {
			OUL_R21_ORDER_OBSERVATION orderObservation = getOrderObservation();
			for (int i = 0; i < orderObservation.getNTEReps(); i++) {
				NTE nte = orderObservation.getNTE(i);
				if (nte.getCommentType().getText().getValue() != null
						&& nte.getCommentType().getText().getValue().length() > 0)
					return "" + nte.getCommentType().getText().getValue();
			}
			return null;
		} catch (HL7Exception e) {
			logger.error("Unexpected error", e);
		}
		return null;
	}

	@Override
	public MSH getMsh() {
		return hl7Message.getMSH();
	}

	@Override
	public PID getPid() {
		return hl7Message.getPATIENT().getPID();
	}
}
