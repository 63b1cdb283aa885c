/*
 * Holds a payment request, where an empty string means the field is absent.
 */
package org.solmetro.karbon.utils

data class KrbRequest(
        val address: String = "",
        val amount: String = "",
        val paymentId: String = ""
) {
    fun isAddressValid(): Boolean {
        // Requires exactly 'K' plus 94 Base58 characters, with nothing around them.
        return address.isNotEmpty()
                && address.matches("K[123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz]{94}".toRegex())
    }

    fun hasAmount() = amount.isNotEmpty()

    fun hasPaymentId() = paymentId.isNotEmpty()

    /**
     * Empty fields are dropped by PaymentUri, so a request with only an address yields
     * "karbowanec:K…".
     */
    fun toUriString(): String = PaymentUri(
            "karbowanec",
            address,
            mapOf("amount" to amount, "payment_id" to paymentId)
    ).toUri()
}
