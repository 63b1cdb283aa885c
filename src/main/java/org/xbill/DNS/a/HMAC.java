package org.xbill.DNS.a;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * An implementation of HMAC.
 */
public class HMAC {

/** The digest algorithm */
private MessageDigest digest;
/** The key xored with the inner pad */
private byte [] ipad;
/** The key xored with the outer pad */
private byte [] opad;
/** The block length */
private int blockLength;

/**
 * Builds both padded keys, then feeds the inner one into the digest, so data added later is hashed
 * after it.
 */
private void
init(byte[] key) {
	// The hashed key is always shorter than a block only if blockLength is at least the digest
	// length. Otherwise the pad loops below would index past the pads.
	byte [] actualKey;
	// A key longer than a block is first replaced by its digest.
	if (key.length > blockLength) {
		actualKey = digest.digest(key);
		digest.reset();
	} else {
		actualKey = key;
	}
	ipad = new byte[blockLength];
	opad = new byte[blockLength];
	int i;
	for (i = 0; i < actualKey.length; i++) {
		ipad[i] = (byte) (0x36 ^ actualKey[i]);
		opad[i] = (byte) (0x5C ^ actualKey[i]);
	}
	// Key bytes past the end count as zero. For a 20-byte key and blockLength = 64, bytes 20 to 63 are plain
	// 0x36 and 0x5C.
	for (; i < blockLength; i++) {
		ipad[i] = 0x36;
		opad[i] = 0x5C;
	}
	// The digest is left holding the inner pad, so update() must add data without resetting first.
	digest.update(ipad);
}

/**
 * Creates a new HMAC instance
 * @param digestName The name of the digest algorithm to use
 * @param blockLength The length of a block
 * @param key The initial key
 * @throws IllegalArgumentException The digest algorithm is unknown
 */
public
HMAC(String digestName, int blockLength, byte [] key) {
	try {
		// Each instance keeps one running digest, so it handles one message at a time.
		digest = MessageDigest.getInstance(digestName);
	}
	catch (NoSuchAlgorithmException e) {
		throw new IllegalArgumentException("unknown digest algorithm " +
						   digestName);
	}
	// This is set before init(), which reads it to size the pads and to decide whether to hash the
	// key.
	this.blockLength = blockLength;
	init(key);
}

/**
 * Adds data to the current hash
 * @param data An array containing the data
 * @param offset The offset of the data within the array
 * @param length The length of the data
 */
public void
update(byte [] data, int offset, int length) {
	digest.update(data, offset, length);
}

/**
 * Adds data to the current hash
 * @param data An array containing the data
 */
public void
update(byte [] data) {
	digest.update(data);
}


/**
 * Signs the data.  The HMAC digest is initialized for the next use.
 * @return The signature
 */
public byte []
sign() {
	// Computes the outer hash H(opad || H(ipad || data)), where opad is the outer-padded key.
	byte [] output = digest.digest();
	// The inner hash is finished here. The outer hash starts over from the outer-padded key.
	digest.reset();
	digest.update(opad);
	byte [] signature = digest.digest(output);
	// This puts the inner pad back, so the same instance can sign the next message with the same
	// key.
	clear();
	return signature;
}

/**
 * Verifies the data (computes the secure hash and compares it to the input)
 * @param signature The signature to compare against
 * @return true if the signature matches, false otherwise
 */
public boolean
verify(byte [] signature) {
	return verify(signature, false);
}

/**
 * Verifies the data (computes the secure hash and compares it to the input)
 * @param signature The signature to compare against
 * @param truncation_ok If true, the signature may be truncated; only the
 * number of bytes in the provided signature are compared.
 * @return true if the signature matches, false otherwise
 */
public boolean
verify(byte [] signature, boolean truncation_ok) {
	// The tag is computed here, which consumes the accumulated data.
	byte [] expected = sign();
	// Truncation only shortens the expected tag. A 10-byte signature is checked against the first
	// 10 bytes. A signature longer than the digest never matches.
	if (truncation_ok && signature.length < expected.length) {
		byte [] truncated = new byte[signature.length];
		System.arraycopy(expected, 0, truncated, 0, truncated.length);
		expected = truncated;
	}
	// Arrays.equals also compares lengths. A shorter signature without truncation_ok is false.
	return Arrays.equals(signature, expected);
}

/**
 * Resets the HMAC, removing all accumulated data.
 */
public void
clear() {
	// Puts the inner-padded key back as the prefix for the next message.
	digest.reset();
	digest.update(ipad);
}

/**
 * Tag length equals the digest's output length, for example 20 bytes for SHA-1.
 */
public int
digestLength() {
	return digest.getDigestLength();
}

}
