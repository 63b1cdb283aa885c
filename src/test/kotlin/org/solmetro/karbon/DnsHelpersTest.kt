/*
 * Checks the HMAC, base16, base32 and base64 classes against the platform's HmacSHA256,
 * java.util.Base64 and fixed expected strings.
 */
package org.solmetro.karbon

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.xbill.DNS.a.HMAC
import org.xbill.DNS.a.base16
import org.xbill.DNS.a.base32
import org.xbill.DNS.a.base64
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class DnsHelpersTest {

    private val data = "what do ya want for nothing?".toByteArray()

    private fun reference(key: ByteArray) =
            Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(data)

    @Test
    fun `hmac signs like the platform's, with short and long keys, and verifies whole or truncated`() {
        // The 100-byte key is longer than the 64-byte block, so HMAC must hash it first, while the
        // 4-byte key is padded; both must match the platform's result.
        for (key in listOf("Jefe".toByteArray(), ByteArray(100) { it.toByte() })) {
            val hmac = HMAC("SHA-256", 64, key)
            hmac.update(data)
            assertArrayEquals(reference(key), hmac.sign())
        }
        val hmac = HMAC("SHA-256", 64, "Jefe".toByteArray())
        val signature = reference("Jefe".toByteArray())
        hmac.update(data, 0, data.size)
        assertTrue(hmac.verify(signature))
        // Each verify is followed by a fresh update, so the test expects verify to start a new
        // digest.
        hmac.update(data)
        // With truncation allowed, the first 10 bytes of the signature verify; with it disallowed,
        // they fail.
        assertTrue(hmac.verify(signature.copyOf(10), true))
        hmac.update(data)
        assertFalse(hmac.verify(signature.copyOf(10), false))
        hmac.update("something else".toByteArray())
        // clear drops the unrelated input, so only data is signed next.
        hmac.clear()
        hmac.update(data)
        assertTrue(hmac.verify(signature))
        assertEquals(32, hmac.digestLength())
    }

    @Test
    fun `hex, base32 and base64 encode as their standards say`() {
        // Upper-case hex, where -1 encodes as FF.
        assertEquals("00A5FF7F", base16.toString(byteArrayOf(0, 0xA5.toByte(), -1, 0x7F)))

        // Judging by the expected output, the first flag adds '=' padding and the second gives
        // lower case without padding.
        val padded = base32("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567", true, false)
        val vectors = listOf("" to "", "f" to "MY======", "fo" to "MZXQ====", "foo" to "MZXW6===",
                "foob" to "MZXW6YQ=", "fooba" to "MZXW6YTB", "foobar" to "MZXW6YTBOI======")
        vectors.forEach { (plain, encoded) -> assertEquals(encoded, padded.toString(plain.toByteArray())) }
        assertEquals("mzxw6ytboi", base32("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567", false, true).toString("foobar".toByteArray()))

        // Sizes 0 to 6 cover each length modulo 3 at least twice, so every padding case is
        // compared with java.util.Base64.
        for (size in 0..6) {
            val bytes = ByteArray(size) { (it * 97 - 3).toByte() }
            assertEquals(Base64.getEncoder().encodeToString(bytes), base64.toString(bytes))
        }
        // The encoding is split into lines of 4 characters, each with the prefix, and the last
        // flag ends the final line with " )"; empty input gives an empty string.
        assertEquals("> Zm9v\n> YmFy )", base64.formatString("foobar".toByteArray(), 4, "> ", true))
        assertEquals("", base64.formatString(ByteArray(0), 4, "> ", true))
    }
}
