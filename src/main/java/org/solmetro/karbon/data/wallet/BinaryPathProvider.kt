package org.solmetro.karbon.data.wallet

/**
 * Supplies the path of the wallet program.
 */
interface BinaryPathProvider {
    /**
     * An absolute path on the device, such as the one StorageBinaryPathProvider builds.
     */
    val binaryPath: String
}
