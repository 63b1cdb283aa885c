/*
 * Lets an argument object build its own launch Intent and use it to open the target activity,
 * either plainly or for a result.
 */
package org.solmetro.karbon.utils

import android.app.Activity
import android.content.Context
import android.content.Intent

interface ActivityStarter {
    fun createIntent(context: Context): Intent

    /**
     * The calling activity also serves as the Context for createIntent.
     */
    fun startForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(createIntent(activity), requestCode)
    }

    @Suppress("unused")
    fun start(context: Context) {
        context.startActivity(createIntent(context))
    }
}
