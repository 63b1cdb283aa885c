/*
 * Context shortcuts for loading a drawable through the support library and for reaching the
 * manager held by KarboApp.
 */
package org.solmetro.karbon.utils

fun android.content.Context.getDrawable(id: Int) =
        android.support.v4.content.ContextCompat.getDrawable(this, id)
fun android.content.Context.walletManager() = (applicationContext as org.solmetro.karbon.KarboApp).manager
