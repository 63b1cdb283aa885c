package org.solmetro.karbon.utils

import android.content.Context
import android.support.annotation.StringRes
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast
import io.reactivex.Observable
import kotlin.properties.ReadOnlyProperty

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * GONE, not INVISIBLE, so the view also gives up its space in the layout.
 */
fun View.hide() {
    visibility = View.GONE
}

fun View.onClick(action: () -> Unit) = setOnClickListener { action() }

/**
 * Both overloads default to a short toast.
 */
fun Context.showToast(text: CharSequence, length: Int = Toast.LENGTH_SHORT) =
        Toast.makeText(this, text, length).show()

fun Context.showToast(@StringRes text: Int, length: Int = Toast.LENGTH_SHORT) = showToast(getString(text), length)

/**
 * The current text first, then the text after each change, until the subscriber disposes.
 */
val TextView.textChanges: Observable<String>
    get() = Observable.create { emitter ->
        val watcher = object : TextWatcher {
            // Only the text after a change is emitted. The other two callbacks do nothing.
            override fun afterTextChanged(s: Editable) = emitter.onNext(s.toString())
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
        }
        // The current text is emitted before the watcher is added, so a subscriber always gets a
        // first value.
        emitter.onNext(text.toString())
        addTextChangedListener(watcher)
        emitter.setCancellable { removeTextChangedListener(watcher) }
    }

/**
 * The holder's view with the given id, looked up once, or null when its layout has none.
 */
fun <V : View> RecyclerView.ViewHolder.bindOptionalView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V?> {
    // The lookup waits for the first read, when itemView exists. A missing id gives null, not an
    // error.
    val view by lazy { itemView.findViewById<V>(id) }
    return ReadOnlyProperty { _, _ -> view }
}

/**
 * Swallows a value or an error that nobody needs.
 */
@Suppress("UNUSED_PARAMETER")
fun ignore(value: Any? = null) = Unit
