/*
 * Tests the three ways the send screen takes in a payment request: from the clipboard through a
 * paste prompt, from a DNS TXT record looked up for a name typed into the address field, and from
 * a QR scan behind the camera permission. Each test ends by waiting for the resolved address, and
 * the clipboard and scan tests then check amount and payment id through assertFilled. A loopback
 * UDP socket acts as the DNS server for the lookup test. close shuts it and clears the resolver
 * property, so later tests resolve as before.
 */
package org.solmetro.karbon

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.support.v7.app.AlertDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import kotlinx.android.synthetic.main.activity_send.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.solmetro.karbon.activities.QrScannerActivity
import org.solmetro.karbon.activities.SendActivity
import org.solmetro.karbon.model.Node
import org.xbill.DNS.DClass
import org.xbill.DNS.Flags
import org.xbill.DNS.Message
import org.xbill.DNS.ResolverConfig
import org.xbill.DNS.Section
import org.xbill.DNS.TXTRecord
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlin.concurrent.thread
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class PaymentRequestTest {

    private val node = Node("127.0.0.1:1")

    /**
     * Sixty-four hex characters; this is the payment id the request carries and the filled form
     * must show.
     */
    private val pid = "0f".repeat(32)

    private val request = "karbowanec:$SEED_ADDRESS?amount=2.5&payment_id=$pid"

    /**
     * Bound to a free loopback port. Only the lookup test reads from it, but every test closes it.
     */
    private val dns = DatagramSocket(0, InetAddress.getLoopbackAddress())

    @After
    fun close() {
        dns.close()
        System.clearProperty("dns.server")
        ResolverConfig.refresh()
    }

    private fun send() = Robolectric.buildActivity(SendActivity::class.java,
            SendActivity.createStarter(node = node).createIntent(org.robolectric.RuntimeEnvironment.getApplication())).setup().get()

    private fun assertFilled(send: SendActivity) {
        waitUntil(what = "the request") { send.address_input.text.toString() == SEED_ADDRESS }
        assertEquals("2.5", send.amount_input.text.toString())
        assertEquals(pid, send.pid_input.text.toString())
    }

    @Test
    fun `a payment request on the clipboard brings the paste prompt and fills the form`() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The request sits inside other text, so the clipboard check has to find it there rather
        // than need the whole clip to be a request.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "pay me: $request"))
        val send = send()
        waitUntil(what = "the prompt") { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertFilled(send)
    }

    @Test
    fun `a name in the address field is resolved through its DNS TXT record`() {
        // Answers each query with the question copied back and one TXT record carrying
        // SEED_ADDRESS. A receive that fails, as when close shuts the socket, ends the thread.
        thread(isDaemon = true) {
            val packet = DatagramPacket(ByteArray(512), 512)
            while (!dns.isClosed) {
                runCatching { dns.receive(packet) }.onFailure { return@thread }
                val query = Message(packet.data.copyOf(packet.length))
                // Reusing the query's id and setting the QR flag makes this message a response to
                // that query.
                val answer = Message(query.header.id)
                answer.header.setFlag(Flags.QR.toInt())
                answer.addRecord(query.question, Section.QUESTION)
                answer.addRecord(TXTRecord(query.question.name, DClass.IN, 60, "oa1:krb recipient_address=$SEED_ADDRESS;"), Section.ANSWER)
                val bytes = answer.toWire()
                dns.send(DatagramPacket(bytes, bytes.size, packet.socketAddress))
            }
        }
        // dnsjava reads the dns.server property when its config is refreshed, so the send screen's
        // lookups go to this socket.
        System.setProperty("dns.server", "127.0.0.1:${dns.localPort}")
        ResolverConfig.refresh()

        val send = send()
        send.address_input.setText("donate.example.org")
        waitUntil(what = "the resolved address") { send.address_input.text.toString() == SEED_ADDRESS }
    }

    @Test
    fun `a scanned code comes back as a payment request, behind the camera permission`() {
        val send = send()
        // Each answer checks that the last request was for the camera alone, then feeds the result
        // back as the framework would and idles the main looper.
        fun answer(result: Int) {
            val asked = shadowOf(send).lastRequestedPermission
            assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions.single())
            // As the framework does when it hands the answer back, the request is over.
            ReflectionHelpers.setField(send, "mHasCurrentPermissionsRequest", false)
            send.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(result))
            waitUntil { true }
        }
        send.scan_qr.performClick()
        answer(PackageManager.PERMISSION_DENIED)
        // A first denial, with no rationale to show, ends in the camera toast.
        assertEquals(send.getString(eu.tesco.tescoin.R.string.permission_denied_camera_message), ShadowToast.getTextOfLatestToast())

        // With the rationale flag set, a second tap and denial follow. Granting the permission in
        // the shadow and then answering granted starts the scanner for a result.
        shadowOf(send.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        send.scan_qr.performClick()
        answer(PackageManager.PERMISSION_DENIED)
        shadowOf(send.application).grantPermissions(Manifest.permission.CAMERA)
        answer(PackageManager.PERMISSION_GRANTED)
        val scan = shadowOf(send).nextStartedActivityForResult
        assertEquals(QrScannerActivity::class.java.name, scan.intent.component!!.className)

        // Collection starts before the scanner is built, so its analytics message is caught.
        // uprootAll afterwards removes every planted tree.
        val logged = loggedMessages()
        val scanner = Robolectric.buildActivity(QrScannerActivity::class.java, scan.intent).setup().get()
        scanner.handleResult(Result(request, null, null, BarcodeFormat.QR_CODE))
        assertTrue(scanner.isFinishing)
        assertTrue(logged.contains("analytics: qr_scanned"))
        Timber.uprootAll()
        val result = shadowOf(scanner)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // Hands the scanner's result code and intent back to the send screen as the result of the
        // scan request.
        shadowOf(send).receiveResult(scan.intent, result.resultCode, result.resultIntent)
        assertFilled(send)
    }
}
