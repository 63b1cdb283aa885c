/*
 * Renders the wrapped class as its Java simple name.
 */
package org.solmetro.karbon.utils

import kotlin.reflect.KClass

class SimpleClassName(private val clazz: KClass<*>) {
    override fun toString(): String {
        return clazz.java?.simpleName ?: ""
    }
}
