package org.solmetro.karbon.utils

/**
 * Thrown when given string does not contain a payment request
 */
class NoPaymentRequestException : IllegalArgumentException()
