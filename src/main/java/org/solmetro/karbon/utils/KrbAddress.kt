package org.solmetro.karbon.utils

import io.reactivex.Completable
import org.xbill.DNS.Lookup
import org.xbill.DNS.SimpleResolver
import org.xbill.DNS.TXTRecord
import org.xbill.DNS.Type
import timber.log.Timber

/**
 * Validates a given string: completes if it contains an address and errors
 * elsewise
 * @receiver String to be validated
 * @return if address exists the Completable completes, otherwise an error.
 */
fun String.validateAddress(): Completable = Completable.create {
    // Nothing is signalled to a subscriber that already disposed.
    if (it.isDisposed) return@create
    // Unlike isAddress, text around the address is allowed, including line breaks.
    val matches = this.matches(
            "[\\s\\S]*K[123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz]{94}[\\s\\S]*".toRegex()
    )
    if (matches) {
        it.onComplete()
    } else it.onError(NoAddressException())
}

/**
 * Validates a given string: completes if it contains a payment request
 * and errors otherwise
 * @receiver String to be validated
 * @return if payment request exists, completes CompletableEmitter, otherwise an error
 */
fun String.validatePaymentRequest(): Completable = Completable.create {
    if (it.isDisposed) return@create
    // Requires the "karbowanec:" prefix directly before the address; other text may surround it.
    val matches = this.matches(
            "[\\s\\S]*karbowanec:K[123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz]{94}[\\s\\S]*".toRegex()
    )
    if (matches) {
        it.onComplete()
    } else it.onError(NoPaymentRequestException())
}

/**
 *
 * @receiver String with address
 * @return the first karbo address found, or an empty string
 */
fun String.extractAddress(): String {
    val addressRegex = "K[123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz]{94}"
    // Only the first match is returned; later addresses are ignored.
    val result = addressRegex.toRegex().find(this)
    // groupValues[0] is the whole match.
    return result?.let { it.groupValues[0] } ?: ""
}

/**
 *
 * @receiver String that might be an address
 * @return boolean whether a string is a correct karbowanec wallet address
 */
fun String.isAddress(): Boolean {
    val addRegex = "K[123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz]{94}"
    // The whole string must be the address; surrounding spaces make it false.
    return this.matches(addRegex.toRegex())
}

/**
 *
 * @receiver String that can contain a payment request (payment URI)
 * @return karbo address, amount, and payment id if any
 */
fun String.parsePaymentRequest(): KrbRequest {
    val addressRegex = "karbowanec:K[123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz]{94}"
    // find lets the request sit inside longer text. Only the first request is parsed.
    val result = addressRegex.toRegex().find(this)
    return result?.let {
        // Strips the "karbowanec:" prefix, leaving only the 95-character address.
        val address = it.groupValues[0].extractAddress()
        // Index just past the address, where an optional "?" query would start.
        val end = result.range.last + 1
        // An address at the very end of the text has no parameters.
        if (this.length == end) return KrbRequest(address)
        // Anything other than "?" after the address means the request has no parameters.
        if (this[end] != '?') return KrbRequest(address)
        // A lone "?" also means there are no parameters.
        if (this[end] == '?' && this.length == end + 1) return KrbRequest(address)
        var params = this.substring(end + 1, this.length)

        // Parameters stop at the first space, so trailing text is not parsed.
        val space = params.indexOf(' ')
        if (space >= 0) {
            params = params.substring(0, space)
        }

        // Accepts "1.5", "15" or "0"; for "amount=2.50" the value kept is "2.50".
        val amountReg = "amount=([0-9]+\\.[0-9]+|[1-9][0-9]*|[0-9])"
        // "payment_id=" must be followed by 64 letters or digits. find keeps the first 64 of a
        // longer run, and fewer than 64 leaves the id empty.
        val paymentIdReg = "payment_id=([0-9]|[a-z]|[A-Z]){64}"
        // Parameters split on '&', and their order does not matter.
        val list = params.split('&')
        // When a key repeats, the first matching parameter wins.
        var amount = list
                .mapNotNull { amountReg.toRegex().find(it)?.groupValues?.get(0) }
                .firstOrNull() ?: ""
        var pid = list
                .mapNotNull { paymentIdReg.toRegex().find(it)?.groupValues?.get(0) }
                .firstOrNull() ?: ""

        // Drops the "amount=" part, keeping only the number.
        amount = if (amount.isNotEmpty())
            // For example, "amount=2.50" leaves "2.50". find stops at the first fit, so
            // "amount=2.5x" leaves "2.5".
            amount.substring(amount.indexOf('=') + 1, amount.length) else ""

        pid = if (pid.isNotEmpty())
            pid.substring(pid.indexOf('=') + 1, pid.length) else ""

        // Missing or malformed parameters stay empty strings.
        KrbRequest(address, amount, pid)
    } ?: KrbRequest()
}

/**
 * Resolves an address from TXT DNS records
 *
 * @param url domain name whose TXT records are looked up
 */
fun resolveTxtAddress(url: String): String {
    // Lookup.run blocks on the network, so this must be called off the main thread.
    try {
        val lookup = Lookup(url, Type.TXT)
        lookup.setResolver(SimpleResolver())
        // Cache disabled so every call queries the resolver afresh.
        lookup.setCache(null)

        val records = lookup.run()
        // Any failed lookup, including no records, yields an empty string.
        if (lookup.result != Lookup.SUCCESSFUL) {
            return ""
        }

        val sb = StringBuilder()

        for (record in records) {
            // A TXT lookup yields TXT records. Any other type would throw and end in the catch.
            val txtRecord = record as TXTRecord
            // The builder is reused, so it is cleared before each record.
            sb.delete(0, sb.length)
            // A record split into several strings is joined without separators.
            for (o in txtRecord.strings) {
                sb.append(o)
            }

            val originalTxt = sb.toString()
            Timber.d(originalTxt)
            // Returns the first record holding a valid address; later records are not read.
            val txt = originalTxt.extractAddress()
            if (txt.isAddress())
                return txt
        }
    } catch (e: Exception) {
        // Any resolver or cast failure is reported as an empty string, like no address.
        return ""
    }

    // Reached when records exist but none of them holds a valid address.
    return ""
}
