/*
 * Checks which charset readString uses and how areEqual handles null.
 */
package fr.belrebex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * The rules that the list and the help page rest on.
 */
public class ByteUtilsTest {

	@Test
	public void readStringDecodesWithTheGivenCharset() throws Exception {
		byte[] bytes = "\u00e9t\u00e9".getBytes("UTF-8");
		assertEquals("\u00e9t\u00e9", ByteUtils.readString(new ByteArrayInputStream(bytes), "UTF-8"));
		// Decoding the same UTF-8 bytes as ISO-8859-1 turns each two-byte character into two
		// characters, which proves the named charset is the one used.
		assertEquals("\u00c3\u00a9t\u00c3\u00a9", ByteUtils.readString(new ByteArrayInputStream(bytes), "ISO-8859-1"));
	}

	@Test
	public void areEqualTakesNulls() {
		assertTrue(ByteUtils.areEqual(null, null));
		assertFalse(ByteUtils.areEqual(null, "a"));
		assertFalse(ByteUtils.areEqual("a", null));
		// A new String instance shows that equals, not identity, is compared.
		assertTrue(ByteUtils.areEqual("a", new String("a")));
	}
}
