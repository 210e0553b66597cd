/*
 * Stream and string helpers. readString buffers a whole byte stream before decoding it, so a
 * multi-byte character split across two reads still decodes correctly. copy pumps characters from
 * a reader to a writer, and areEqual compares strings that may be null.
 */
package fr.belrebex.lib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Helpers on streams and strings.
 */
public class ByteUtils {

	/**
	 * Reads a whole stream as text and closes it.
	 *
	 * @param aCharset
	 *            The charset name, or null for the platform's charset.
	 */
	public static String readString(InputStream aStream, String aCharset) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The try-with-resources closes the caller's stream even when a read fails.
		try (InputStream stream = aStream) {
			byte[] buffer = new byte[4096];
			for (int n; (n = stream.read(buffer)) != -1;)
				bytes.write(buffer, 0, n);
		}
		return new String(bytes.toByteArray(),
				aCharset == null ? Charset.defaultCharset() : Charset.forName(aCharset));
	}

	/** Copies all the characters of a reader to a writer. */
	public static void copy(Reader aReader, Writer aWriter) throws IOException {
		char[] buffer = new char[4096];
		// Neither side is closed or flushed here; that stays with the caller.
		for (int n; (n = aReader.read(buffer)) != -1;)
			aWriter.write(buffer, 0, n);
	}

	/** Equality of two strings, either of which may be null. */
	public static boolean areEqual(String aString, String anOther) {
		return aString == null ? anOther == null : aString.equals(anOther);
	}
}
