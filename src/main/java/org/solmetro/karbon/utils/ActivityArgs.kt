/*
 * Builds a property delegate that turns the activity's launching Intent into an argument object on
 * first read, then returns that same object on every later read.
 */
package org.solmetro.karbon.utils

import android.app.Activity
import android.content.Intent
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

fun <T : ActivityStarter> Activity.argsLazy(deserializer: (Intent) -> T): ReadOnlyProperty<Activity, T> =
        object : ReadOnlyProperty<Activity, T> {
            // Deferred with lazy, so the intent is read only when the property is first used, and
            // the deserializer runs once.
            private val args : T by lazy { deserializer(intent) }
            override fun getValue(thisRef: Activity, property: KProperty<*>) = args
        }
