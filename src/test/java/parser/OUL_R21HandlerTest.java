/*
 * Checks that OUL_R21Handler takes its structure type from the comment type of the first order
 * NTE: "Remark" from RE^Remark, and null once that part is removed.
 */
package parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ca.ralvivio.readhl7.TestMessages;

import org.junit.jupiter.api.Test;

class OUL_R21HandlerTest {

	@Test
	void theStructureTypeIsTheFirstOrderNteCommentType() throws Exception {
		String oul = TestMessages.read("oul_r21.txt");
		OUL_R21Handler h = new OUL_R21Handler();
		h.init(oul);
		assertEquals("Remark", h.getMessageStructureType());
		h = new OUL_R21Handler();
		h.init(oul.replace("|RE^Remark", ""));
		assertNull(h.getMessageStructureType());
	}
}
