/*
 * Round-trips numbers, text and null through SerializeUtils.code and decode; the coded form is the
 * class name, "@", then the value.
 */
package soja.lang.serialize;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SerializeUtilsTest {

	@Test
	public void numbersAndTextRoundTrip() {
		assertEquals("java.lang.Integer@5", SerializeUtils.code(Integer.valueOf(5)));
		for (Object value : Arrays.asList(Integer.valueOf(5), Double.valueOf(2.5), Short.valueOf((short) 7),
				Byte.valueOf((byte) 1), Long.valueOf(12345678901L), "a@b", "text"))
			assertEquals(value, SerializeUtils.decode(SerializeUtils.code(value)));
		assertEquals(null, SerializeUtils.decode(SerializeUtils.code(null)));
	}
}
