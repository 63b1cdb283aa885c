/*
 * Declares one startup hook that receives a Context to configure services.
 */
package org.solmetro.karbon

import android.content.Context

interface AppInitializer {
    fun initialize(context: Context)
}
