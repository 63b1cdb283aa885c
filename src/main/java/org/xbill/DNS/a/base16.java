package org.xbill.DNS.a;

import java.io.ByteArrayOutputStream;

/**
 * Routine for converting to hex format.
 */

public class base16 {

/**
 * Converts a byte array into printable form.
 * @param array The array containing the data
 * @return A String representing the converted array
 */
public static String
toString(byte [] array) {
	ByteArrayOutputStream os = new ByteArrayOutputStream();
	// Each byte gives exactly two characters, so the output is twice the input length. An empty
	// array gives "".
	for (int i = 0; i < array.length; i++) {
		// The mask maps negative bytes to 0..255. The high nibble is written first, in uppercase.
		// For example, 0xA5 gives "A5" and -1 gives "FF".
		int block = array[i] & 0xFF;
		int base = block >> 4;
		// The table index is 0 to 15, so it never goes out of range.
		os.write("0123456789ABCDEF".charAt(base));
		base = block & 0xF;
		os.write("0123456789ABCDEF".charAt(base));
	}
	return new String(os.toByteArray());
}

}
