/*
 * Checks that PubStaticFunc.split keeps leading and trailing empty pieces, takes separators of
 * more than one character, and with a limit of 2 leaves later separators in the last piece. Also
 * checks that checkPhoneNumber accepts mobile numbers with or without +86 and a dashed landline,
 * and rejects short, non-digit or empty input.
 */
package obrinia.pub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PubStaticFuncTest {
	@Test
	public void splitKeepsTrailingEmptyPieces() {
		assertArrayEquals(new String[] {"a", "b"}, PubStaticFunc.split("a@b", "@", 0));
		// Unlike String.split with limit 0, the trailing empty piece after the final "@@" is kept.
		assertArrayEquals(new String[] {"a", "b", ""}, PubStaticFunc.split("a@@b@@", "@@", 0));
		assertArrayEquals(new String[] {"x", "y", "", ""}, PubStaticFunc.split("x@y@@", "@", 0));
		assertArrayEquals(new String[] {"", ""}, PubStaticFunc.split("@@", "@@", 0));
		assertArrayEquals(new String[] {""}, PubStaticFunc.split("", "@@", 0));
		assertArrayEquals(new String[] {"0", "ok@"}, PubStaticFunc.split("0@ok@", "@", 2));
	}

	@Test
	public void phoneNumbersAreMobileOrLandline() {
		for (String number : new String[] {"13812345678", "+8613812345678", "18812345678", "0755-1234567"}) {
			assertTrue(number, PubStaticFunc.checkPhoneNumber(number));
		}
		for (String number : new String[] {"12345", "1381234567x", ""}) {
			assertFalse(number, PubStaticFunc.checkPhoneNumber(number));
		}
	}
}
