/*
 * Lets a Kotlin lambda be passed where RxJava needs an Action.
 */
package org.solmetro.karbon.service

import io.reactivex.functions.Action

internal class ActionWrapper(private val action: () -> Unit) : Action {
    override fun run() = action()
}
