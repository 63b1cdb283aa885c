/*
 * Holds a snapshot of sync block numbers and derives percent progress and synced status from them.
 */
package org.solmetro.karbon.data.wallet

data class UpdateStatus @JvmOverloads constructor(
        val currentBlock: Int,
        val globalBlockHeight: Int = DEFAULT_BLOCK_HEIGHT,
        val initSyncBlock: Int = INIT_SYNC_BLOCK_DEFAULT
) {

    val percentScale: Int
        get() = 100

    val progress: Int
        get() {
            // Example: current 150, global 200 and init 100 give 100 blocks to sync and progress
            // 50; with init -1 the divisor is 200 and (150+1)/200 gives 75.
            return if (hasValidHeights) {
                val globalBlockHeightMinusOne = globalBlockHeight - 1
                val blocksToSync =
                        if (initSyncBlock < 0 || globalBlockHeightMinusOne < initSyncBlock) globalBlockHeight
                        else globalBlockHeight - initSyncBlock
                ((currentBlock - initSyncBlock).toFloat() / blocksToSync * percentScale).toInt()
            } else {
                // The default -1 heights give 0 instead of a negative or meaningless ratio.
                0
            }
        }

    val hasValidHeights: Boolean
        get() = currentBlock >= 0 && globalBlockHeight >= 0

    val isSynced: Boolean
        get() = currentBlock >= globalBlockHeight

    companion object {
        const val DEFAULT_BLOCK_HEIGHT = -1
        const val INIT_SYNC_BLOCK_DEFAULT = -1
    }
}
