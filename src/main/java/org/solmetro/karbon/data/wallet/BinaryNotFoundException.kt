/*
 * Exception for a missing binary; its message includes the path that was searched.
 */
package org.solmetro.karbon.data.wallet

class BinaryNotFoundException(path: String) : IllegalStateException("Binary not found under $path")
