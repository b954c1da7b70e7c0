package parser;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;

/**
 * A handler for one message structure, chained onto DefaultGenericHandler: whatever a subclass
 * does not override is read the generic way.
 */
public abstract class ChainnedMessageAdapter<T extends Message> extends DefaultGenericHandler {
	protected T hl7Message;

	/**
	 * A message given here is read at once; null waits for init.
	 */
	public ChainnedMessageAdapter(T hl7Message) {
		this.hl7Message = hl7Message;
		if (hl7Message != null) {
			try {
				read(hl7Message);
			} catch (HL7Exception e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void init(String hl7Body) throws HL7Exception {
		super.init(hl7Body);
		hl7Message = (T) message;
	}

	public abstract String getMessageStructureType();

	public abstract Segment getMsh();

	public abstract Segment getPid();
}
