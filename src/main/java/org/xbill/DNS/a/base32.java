package org.xbill.DNS.a;

import java.io.ByteArrayOutputStream;

/**
 * An implementation of the Base32 encoding.
 */

public class base32 {

/** The characters used in the encoding */
private String alphabet;
/** Whether to pad the output */
private boolean padding;
/** Whether to encode the output as lowercase */
private boolean lowercase;

/** Returns how many output characters of a block are padding. */
private static int
padlen(int s) {
	// Every 5 input bytes become 8 characters. One byte fills only 2 characters, leaving 6 for
	// padding. Only counts 1 to 5 reach here from the encoder.
	switch (s) {
	case 1:
		return 6;
	case 2:
		return 4;
	case 3:
		return 3;
	case 4:
		return 1;
	case 5:
		return 0;
	}
	return -1;
}

/**
 * Creates a base32 representation with the specified parameters
 * @param alphabet The characters to use in the encoding.
 * @param padding Whether or not to pad the output
 * @param lowercase Whether to encode the output as lowercase
 */
public
base32(String alphabet, boolean padding, boolean lowercase) {
	// Lowercasing applies only to looked-up characters. The '=' padding is written separately and
	// is unaffected.
	this.alphabet = alphabet;
	this.padding = padding;
	this.lowercase = lowercase;
}

/**
 * Convert binary data to a string, as encoded base32
 * @param data An array containing binary data
 * @return A string containing the encoded data
 */
public String
toString(byte[] data) {
	ByteArrayOutputStream os = new ByteArrayOutputStream();
	// Processes blocks of 5 bytes and zero-fills the last one. blocklen counts how many of its
	// bytes are real. Empty input gives an empty string.
	for (int i = 0; i < (data.length + 4) / 5; i++) {
		// Fresh arrays for each block, so no bits from a previous block carry into the zero-filled
		// tail.
		short s [] = new short[5];
		short t [] = new short[8];

		int blocklen = 5;
		for (int j = 0; j < 5; j++) {
			int index = 5 * i + j;
			if (index < data.length)
				s[j] = (short) (data[index] & 0xFF);
			else {
				s[j] = 0;
				// blocklen drops once per missing byte. For 7 input bytes the second block has
				// blocklen 2.
				blocklen--;
			}
		}
		int padlen = padlen(blocklen);
		// Splits the 40 bits into eight 5-bit alphabet indexes, most significant first. The
		// alphabet therefore needs at least 32 characters.
		t[0] = (byte) (s[0] >> 3 & 0x1F);
		t[1] = (byte) ((s[0] & 0x7) << 2 | (s[1] >> 6) & 0x3);
		t[2] = (byte) (s[1] >> 1 & 0x1F);
		t[3] = (byte) ((s[1] & 0x1) << 4 | (s[2] >> 4) & 0xF);
		// Every index stays below 32. (s[2] & 0xF) << 1 is at most 30, and the low term adds at
		// most 1.
		t[4] = (byte) ((s[2] & 0xF) << 1 | ((s[3] >> 7) & 0x1) & 0x1F);
		t[5] = (byte) ((s[3] >> 2) & 0x1F);
		t[6] = (byte) ((s[3] & 0x3) << 3 | ((s[4] >> 5) & 0x7) & 0x1F);
		t[7] = (byte) (s[4] & 0x1F);
		// Writes only the characters that carry data bits. For example, 2 bytes give 4 characters,
		// then 4 '=' when padding is on.
		for (int j = 0; j < (t.length - padlen); j++) {
			char ch = alphabet.charAt(t[j]);
			if (lowercase)
				ch = Character.toLowerCase(ch);
			// os.write keeps only the low 8 bits of each char, so alphabet characters must be
			// below 0x100.
			os.write(ch);
		}
		// Without padding the length need not be a multiple of 8. "foobar" gives 10 characters.
		if (padding) {
			for (int j = t.length - padlen; j < t.length; j++) {
				os.write('=');
			}
		}
	}
	return new String(os.toByteArray());
}

}
