/*
 * Checks StringTools.isFloat: plain digits and a dotted decimal pass, while a letter between the
 * digits fails.
 */
package talvimex.sip.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringToolsTest {
	@Test
	public void floatNeedsADotBetweenItsDigits() {
		assertTrue(StringTools.isFloat("12"));
		assertTrue(StringTools.isFloat("12.50"));
		assertFalse(StringTools.isFloat("12a50"));
	}
}
