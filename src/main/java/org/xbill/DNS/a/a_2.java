package org.xbill.DNS.a;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * An implementation of HMAC.
 */
public class a_2 {

/** The digest algorithm */
private MessageDigest a;
/** The key xored with the inner pad */
private byte [] c;
/** The key xored with the outer pad */
private byte [] d;
/** The block length */
private int b;

/**
 * Builds both padded keys, then feeds the inner one into the digest, so data added later is hashed
 * after it.
 */
private void
c(byte[] key) {
	byte [] actualKey;
	// A key longer than a block is first replaced by its digest.
	if (key.length > b) {
		actualKey = a.digest(key);
		a.reset();
	} else {
		actualKey = key;
	}
	c = new byte[b];
	d = new byte[b];
	int i;
	for (i = 0; i < actualKey.length; i++) {
		c[i] = (byte) (0x36 ^ actualKey[i]);
		d[i] = (byte) (0x5C ^ actualKey[i]);
	}
	// Key bytes past the end count as zero. For a 20-byte key and b = 64, bytes 20 to 63 are plain
	// 0x36 and 0x5C.
	for (; i < b; i++) {
		c[i] = 0x36;
		d[i] = 0x5C;
	}
	a.update(c);
}

/**
 * Creates a new HMAC instance
 * @param digestName The name of the digest algorithm to use
 * @param blockLength The length of a block
 * @param key The initial key
 * @throws IllegalArgumentException The digest algorithm is unknown
 */
public
a_2(String digestName, int blockLength, byte [] key) {
	try {
		a = MessageDigest.getInstance(digestName);
	}
	catch (NoSuchAlgorithmException e) {
		throw new IllegalArgumentException("unknown digest algorithm " +
						   digestName);
	}
	this.b = blockLength;
	c(key);
}

/**
 * Adds data to the current hash
 * @param data An array containing the data
 * @param offset The offset of the data within the array
 * @param length The length of the data
 */
public void
a(byte [] data, int offset, int length) {
	a.update(data, offset, length);
}

/**
 * Adds data to the current hash
 * @param data An array containing the data
 */
public void
a(byte [] data) {
	a.update(data);
}


/**
 * Signs the data.  The HMAC digest is initialized for the next use.
 * @return The signature
 */
public byte []
a() {
	// Computes the outer hash H(d || H(c || data)), where d is the outer-padded key.
	byte [] output = a.digest();
	a.reset();
	a.update(d);
	byte [] signature = a.digest(output);
	b();
	return signature;
}

/**
 * Verifies the data (computes the secure hash and compares it to the input)
 * @param signature The signature to compare against
 * @return true if the signature matches, false otherwise
 */
public boolean
b(byte [] signature) {
	return a(signature, false);
}

/**
 * Verifies the data (computes the secure hash and compares it to the input)
 * @param signature The signature to compare against
 * @param truncation_ok If true, the signature may be truncated; only the
 * number of bytes in the provided signature are compared.
 * @return true if the signature matches, false otherwise
 */
public boolean
a(byte [] signature, boolean truncation_ok) {
	// The tag is computed here, which consumes the accumulated data.
	byte [] expected = a();
	// Truncation only shortens the expected tag. A 10-byte signature is checked against the first
	// 10 bytes. A signature longer than the digest never matches.
	if (truncation_ok && signature.length < expected.length) {
		byte [] truncated = new byte[signature.length];
		System.arraycopy(expected, 0, truncated, 0, truncated.length);
		expected = truncated;
	}
	return Arrays.equals(signature, expected);
}

/**
 * Resets the HMAC, removing all accumulated data.
 */
public void
b() {
	// Puts the inner-padded key back as the prefix for the next message.
	a.reset();
	a.update(c);
}

/**
 * Tag length equals the digest's output length, for example 20 bytes for SHA-1.
 */
public int
c() {
	return a.getDigestLength();
}

}
