package org.solmetro.karbon.utils

/**
 * Thrown when given string does not contain an address
 */
class NoAddressException : IllegalArgumentException()
