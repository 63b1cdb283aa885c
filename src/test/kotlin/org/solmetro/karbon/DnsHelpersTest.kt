package org.solmetro.karbon

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.xbill.DNS.a.a_2
import org.xbill.DNS.a.b_2
import org.xbill.DNS.a.c_2
import org.xbill.DNS.a.d
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class DnsHelpersTest {

    private val data = "what do ya want for nothing?".toByteArray()

    private fun reference(key: ByteArray) =
            Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(data)

    @Test
    fun `hmac signs like the platform's, with short and long keys, and verifies whole or truncated`() {
        for (key in listOf("Jefe".toByteArray(), ByteArray(100) { it.toByte() })) {
            val hmac = a_2("SHA-256", 64, key)
            hmac.a(data)
            assertArrayEquals(reference(key), hmac.a())
        }
        val hmac = a_2("SHA-256", 64, "Jefe".toByteArray())
        val signature = reference("Jefe".toByteArray())
        hmac.a(data, 0, data.size)
        assertTrue(hmac.b(signature))
        hmac.a(data)
        assertTrue(hmac.a(signature.copyOf(10), true))
        hmac.a(data)
        assertFalse(hmac.a(signature.copyOf(10), false))
        hmac.a("something else".toByteArray())
        hmac.b()
        hmac.a(data)
        assertTrue(hmac.b(signature))
        assertEquals(32, hmac.c())
    }

    @Test
    fun `hex, base32 and base64 encode as their standards say`() {
        assertEquals("00A5FF7F", b_2.a(byteArrayOf(0, 0xA5.toByte(), -1, 0x7F)))

        val base32 = c_2("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567", true, false)
        val vectors = listOf("" to "", "f" to "MY======", "fo" to "MZXQ====", "foo" to "MZXW6===",
                "foob" to "MZXW6YQ=", "fooba" to "MZXW6YTB", "foobar" to "MZXW6YTBOI======")
        vectors.forEach { (plain, encoded) -> assertEquals(encoded, base32.a(plain.toByteArray())) }
        assertEquals("mzxw6ytboi", c_2("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567", false, true).a("foobar".toByteArray()))

        for (size in 0..6) {
            val bytes = ByteArray(size) { (it * 97 - 3).toByte() }
            assertEquals(Base64.getEncoder().encodeToString(bytes), d.a(bytes))
        }
        assertEquals("> Zm9v\n> YmFy )", d.a("foobar".toByteArray(), 4, "> ", true))
        assertEquals("", d.a(ByteArray(0), 4, "> ", true))
    }
}
