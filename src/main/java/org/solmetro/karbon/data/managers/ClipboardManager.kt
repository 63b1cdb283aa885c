package org.solmetro.karbon.data.managers

/**
 * Plain-text clipboard access. AndroidClipboardManager backs it with the system service.
 */
interface ClipboardManager {

    /**
     * The text on the clipboard, or an empty string.
     */
    fun getText(): String

    fun setText(text: String)
}
