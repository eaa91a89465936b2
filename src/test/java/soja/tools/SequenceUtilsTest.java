/*
 * getSequence adds the step to the digits under the mask's # positions, keeping their width and
 * the other characters; a carry past that width, as in AB9999 under AB####, throws.
 */
package soja.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SequenceUtilsTest {

	@Test
	public void digitsUnderTheHashesAreCountedOn() throws Exception {
		assertEquals("AB0013", SequenceUtils.getSequence("AB0012", "AB####", 1));
		assertEquals("2024-0100", SequenceUtils.getSequence("2024-0099", "####-####", 1));
		assertEquals("2024-0013", SequenceUtils.getSequence("2024-0012", "xxxx-####", 1));
		assertEquals("20240501-0013", SequenceUtils.getSequence("20240501-0012", "########-####", 1));
		try {
			SequenceUtils.getSequence("AB9999", "AB####", 1);
			fail();
		} catch (Exception e) {
		}
	}
}
