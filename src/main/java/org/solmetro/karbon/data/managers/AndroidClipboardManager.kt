/*
 * Reads and writes plain text on the system clipboard, looking the service up on each access.
 */
package org.solmetro.karbon.data.managers

import android.content.ClipData
import android.content.Context

class AndroidClipboardManager(private val context: Context) : ClipboardManager {

    private val clipboard
        get() = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager

    /**
     * A missing or empty clip gives an empty string; otherwise the first item is coerced to text.
     */
    override fun getText(): String =
            clipboard.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(context)?.toString() ?: ""

    /**
     * The text also serves as the clip's label.
     */
    override fun setText(text: String) = clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
}
