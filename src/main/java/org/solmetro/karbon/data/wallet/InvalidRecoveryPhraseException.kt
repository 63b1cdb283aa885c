/*
 * Marker exception for a rejected recovery phrase; it carries no message.
 */
package org.solmetro.karbon.data.wallet

class InvalidRecoveryPhraseException : RuntimeException()
