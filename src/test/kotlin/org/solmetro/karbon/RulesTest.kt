/*
 * Unit checks of the rules the screens rely on: finding and parsing addresses and payment request
 * links, converting and formatting amounts, password validation, sync progress, the network check
 * and the Firebase value stream. Each test calls the functions directly. Only the network and
 * Firebase checks use the Robolectric application or shadows.
 */
package org.solmetro.karbon

import android.content.Context
import android.net.ConnectivityManager
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.solmetro.karbon.data.wallet.UpdateStatus
import org.solmetro.karbon.model.Krb
import org.solmetro.karbon.model.Krbshi
import org.solmetro.karbon.model.formatKrbshi
import org.solmetro.karbon.model.toKrb
import org.solmetro.karbon.model.toKrbshi
import org.solmetro.karbon.utils.EmitterListener
import org.solmetro.karbon.utils.KrbRequest
import org.solmetro.karbon.utils.NoAddressException
import org.solmetro.karbon.utils.NoPaymentRequestException
import org.solmetro.karbon.utils.PasswordError
import org.solmetro.karbon.utils.extractAddress
import org.solmetro.karbon.utils.isAddress
import org.solmetro.karbon.utils.isNetworkConnected
import org.solmetro.karbon.utils.observeValue
import org.solmetro.karbon.utils.parsePaymentRequest
import org.solmetro.karbon.utils.toKrbshi
import org.solmetro.karbon.utils.validateAddress
import org.solmetro.karbon.utils.validatePassword
import org.solmetro.karbon.utils.validatePaymentRequest

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    /**
     * Upper-case hex, so the tests show that parsing keeps the payment id as written.
     */
    private val pid = "9A".repeat(32)

    @Test
    fun `addresses and payment requests are found in text and parsed`() {
        "to:\n$SEED_ADDRESS thanks".validateAddress().test().assertComplete()
        // One character short is no longer an address, while the line before finds the address
        // among newlines and other words.
        SEED_ADDRESS.dropLast(1).validateAddress().test().assertError(NoAddressException::class.java)
        "pay karbowanec:$SEED_ADDRESS".validatePaymentRequest().test().assertComplete()
        SEED_ADDRESS.validatePaymentRequest().test().assertError(NoPaymentRequestException::class.java)
        " ".repeat(20_000).validateAddress().test().assertError(NoAddressException::class.java)
        " ".repeat(20_000).validatePaymentRequest().test().assertError(NoPaymentRequestException::class.java)
        // With two addresses in the text the first is returned; with none, an empty string.
        assertEquals(SEED_ADDRESS, "a $SEED_ADDRESS b $OTHER_ADDRESS".extractAddress())
        assertEquals("", "nothing".extractAddress())
        assertTrue(SEED_ADDRESS.isAddress())
        assertFalse(" $SEED_ADDRESS".isAddress())
        // A leading space fails, so isAddress needs the whole string to be an address. Putting a
        // '0' in place of each 'b' fails as well.
        assertFalse(SEED_ADDRESS.replace('b', '0').isAddress())

        val uri = "karbowanec:$SEED_ADDRESS"
        assertEquals(KrbRequest(SEED_ADDRESS, "2.50", pid), "$uri?amount=2.50&payment_id=$pid and more".parsePaymentRequest())
        // A non-numeric amount becomes empty while the payment id is still read, whatever the
        // parameter order.
        assertEquals(KrbRequest(SEED_ADDRESS, "", pid), "$uri?payment_id=$pid&amount=abc".parsePaymentRequest())
        // A repeated amount keeps the first value, 7.
        assertEquals(KrbRequest(SEED_ADDRESS, "7"), "$uri?amount=7&amount=8".parsePaymentRequest())
        assertEquals(KrbRequest(SEED_ADDRESS), "$uri?".parsePaymentRequest())
        // Text glued to the address ends the link, so the query after it is ignored. A bare
        // address with no scheme gives the empty request.
        assertEquals(KrbRequest(SEED_ADDRESS), "${uri}x?amount=1".parsePaymentRequest())
        assertEquals(KrbRequest(), SEED_ADDRESS.parsePaymentRequest())

        // toUriString leaves out an empty amount. With no id either, it emits only the scheme and
        // address.
        assertEquals("$uri?payment_id=$pid", KrbRequest(SEED_ADDRESS, "", pid).toUriString())
        assertEquals("$uri?amount=1.5&payment_id=$pid", KrbRequest(SEED_ADDRESS, "1.5", pid).toUriString())
        assertEquals(uri, KrbRequest(SEED_ADDRESS).toUriString())
        assertFalse(KrbRequest().isAddressValid())
        assertTrue(KrbRequest(SEED_ADDRESS).isAddressValid())
    }

    @Test
    fun `amounts convert between Krb and Krbshi and format with a dot`() {
        assertEquals(Krb(1.5), Krbshi(1_500_000_000_000).toKrb())
        // One Krb is 10^12 Krbshi. 1.5 Krb gives 1_500_000_000_000, and 0.9 of a Krbshi rounds
        // down to 0.
        assertEquals(Krbshi(1_234_567_890_123), Krb(1.234567890123).toKrbshi())
        assertEquals(Krbshi(0), Krb(0.0000000000009).toKrbshi())
        // Formatting keeps at least two decimals, and a single Krbshi prints all twelve.
        assertEquals("1.50", Krbshi(1_500_000_000_000).formatKrbshi())
        assertEquals("0.000000000001", Krbshi(1).formatKrbshi())
        assertEquals(Krbshi(2_500_000_000_000), " 2.5 ".toKrbshi())
        // Surrounding blanks are trimmed, but a comma as the decimal mark parses to 0.
        assertEquals(Krbshi(0), "2,5".toKrbshi())
        // Krbshi compares both with another Krbshi and with a plain number.
        assertTrue(Krbshi(5) > Krbshi(4) && Krbshi(0) <= 0 && Krbshi(-1) < 0)
    }

    @Test
    fun `a missing password counts as empty`() {
        validatePassword(null).test().assertError(PasswordError.EmptyPassword)
        validatePassword("abcd").test().assertComplete()
    }

    @Test
    fun `sync progress counts from the first block seen, and unknown heights give none`() {
        // Progress counts from the first block seen: (150 − 100) · 100 / (201 − 100) = 49.5, kept
        // as 49. With no first block given, 100 of 200 is 50. A height of -1 counts as unknown; it
        // gives 0 progress or invalid heights.
        assertEquals(49, UpdateStatus(150, 201, 100).progress)
        assertEquals(50, UpdateStatus(100, 200).progress)
        assertEquals(0, UpdateStatus(-1, 200, 0).progress)
        assertFalse(UpdateStatus(5, -1).hasValidHeights)
        // The wallet is synced only when the current height reaches the top: 200 of 200 is synced,
        // 199 of 200 is not.
        assertTrue(UpdateStatus(200, 200, 0).isSynced)
        assertFalse(UpdateStatus(199, 200, 0).isSynced)
    }

    @Test
    fun `the network check follows the active network`() {
        val context = RuntimeEnvironment.getApplication()
        assertTrue(context.isNetworkConnected())
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network counts as disconnected.
        shadowOf(manager).setActiveNetworkInfo(null)
        assertFalse(context.isNetworkConnected())
    }

    @Test
    fun `a Firebase reference is observed until disposed, and a cancelled listener ends the stream`() {
        val reference = DatabaseReference()
        val values = reference.observeValue().map { it.value ?: "none" }.test()
        reference.setValue("first")
        // After disposal the second value is not delivered; the null first value shows up as none.
        values.dispose()
        reference.setValue("second")
        values.assertValues("none", "first")

        // A cancelled listener turns its DatabaseError into a DatabaseException on the stream.
        Observable.create<DataSnapshot?> { EmitterListener(it).onCancelled(DatabaseError("gone")) }
                .test().assertError(DatabaseError.DatabaseException::class.java)
    }
}
