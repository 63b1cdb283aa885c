package org.xbill.DNS.a;

import java.io.ByteArrayOutputStream;

/**
 * An implementation of the Base64 transformation.
 */

public class base64 {

/**
 * Convert binary data to a string, as encoded base64
 * @param b An array containing binary data
 * @return A string containing the encoded data
 */
public static String
toString(byte [] b) {
	ByteArrayOutputStream os = new ByteArrayOutputStream();
	// Index 64 is '=', which the padding slots use.
	String plainAlphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
	// Groups of 3 bytes, rounded up, each give 4 characters. For example, 4 bytes give 8
	// characters.
	for (int i = 0; i < (b.length + 2) / 3; i++) {
		short s[] = new short[3];
		short t[] = new short[4];

		// Missing bytes are marked -1 so they differ from real zero bytes.
		for (int j = 0; j < 3; j++) {
			int index = 3 * i + j;
			if (index < b.length)
				s[j] = (short)(b[index] & 0xFF);
			else
				s[j] = -1;
		}
		// s[0] is never -1, since every group holds at least one real byte.
		t[0] = (byte)(s[0] >> 2);
		// If s[1] were -1, adding s[1] >> 4 would add -1. The branch makes a missing byte
		// contribute nothing.
		if (s[1] == -1)
			t[1] = (byte)(((s[0] & 0x3) << 4));
		else
			t[1] = (byte)(((s[0] & 0x3) << 4) +
				      (s[1] >> 4));
		// A group of one byte gives two characters plus "==", and two bytes give three plus "=".
		// For example, 0x4D encodes to "TQ==".
		if (s[1] == -1)
			t[2] = t[3] = 64;
		else {
			if (s[2] == -1) {
				t[2] = (byte)(((s[1] & 0xF) << 2));
				t[3] = 64;
			} else {
				t[2] = (byte)(((s[1] & 0xF) << 2) +
					      (s[2] >> 6));
				// The low 6 bits of the third byte complete the 24 bits of a full group.
				t[3] = (byte)(s[2] & 0x3F);
			}
		}
		for (int j = 0; j < 4; j++)
			os.write(plainAlphabet.charAt(t[j]));
	}
	return new String(os.toByteArray());
}

/**
 * Convert binary data to a chunked string, as encoded base64
 * @param b An array containing binary data
 * @param breakLen The line length
 * @param linePrefix The prefix of each line
 * @param addClosing Whether to append " )" after the last line
 * @return A string containing the encoded data
 */
public static String formatString(byte [] b, int breakLen, String linePrefix, boolean addClosing) {
	// The encoded text has no line breaks, so chunks split at fixed character counts.
	String s = toString(b);
	StringBuffer sb = new StringBuffer();
	int pos = 0;
	// Empty input gives an empty string, with no prefix and no closing. breakLen must be positive,
	// since with 0 pos never advances.
	while (pos < s.length()) {
		sb.append(linePrefix);
		// The last chunk, even one of exactly breakLen characters, gets no trailing newline. Only
		// this chunk receives " )".
		if (pos + breakLen >= s.length())
		{
			sb.append(s.substring(pos));
			if (addClosing)
				sb.append(" )");
		}
		else
		{
			sb.append(s.substring(pos, pos+breakLen));
			sb.append("\n");
		}

		// "foobar" encodes to "Zm9vYmFy". With breakLen 4 that gives the lines "Zm9v" and "YmFy".
		pos += breakLen;
	}

	return sb.toString();
}

}
