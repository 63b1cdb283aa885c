package org.solmetro.karbon.utils

/**
 * Payment request URI builder
 * URI contains the address plus the non-empty query parameters
 */
class PaymentUri(
        private val scheme: String,
        private val address: String,
        params: Map<String, Any?>
) {
    /**
     * Nulls and values whose string form is empty are dropped, so {"amount" to "", "payment_id" to
     * "ab"} becomes ["payment_id=ab"].
     */
    private val query = params
            .filterValues { it != null }
            .mapValues { it.value.toString() }
            .filterValues { it.isNotEmpty() }
            .map { entry -> entry.key + '=' + entry.value }

    fun toUri(): String {
        val sb = StringBuilder(scheme + ":" + address)
        // The "?" is added only when at least one parameter survived, so a bare address gives
        // "scheme:address".
        if (query.isNotEmpty()) query.joinTo(sb, "&", "?", "")
        return sb.toString()
    }
}
