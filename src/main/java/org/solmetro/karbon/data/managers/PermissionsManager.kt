/*
 * Turns the camera permission into a Completable that completes when the permission is held or
 * granted, and fails with SecurityException when it is denied.
 */
package org.solmetro.karbon.data.managers

import android.Manifest
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import io.reactivex.Completable
import io.reactivex.subjects.CompletableSubject

/**
 * Asks for the camera permission; the answer reaches a headless fragment, so the activity has
 * nothing to forward.
 */
class PermissionsManager(private val activity: FragmentActivity) {

    /**
     * Deferred, so the check and any request happen at subscription, once for each subscriber.
     */
    fun requestCameraPermission(): Completable = Completable.defer {
        if (ContextCompat.checkSelfPermission(activity, CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Completable.complete()
        } else {
            val fragment = PermissionFragment()
            // commitNow attaches the fragment before requestPermissions is called on it.
            activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitNow()
            fragment.requestPermissions(arrayOf(CAMERA), REQUEST_CODE)
            fragment.result
        }
    }

    fun shouldShowRationale() = ActivityCompat.shouldShowRequestPermissionRationale(activity, CAMERA)

    fun withPermission(granted: () -> Unit, denied: () -> Unit) {
        // Subscribes at once, calling granted on completion and denied on any error.
        requestCameraPermission().subscribe({ granted() }, { denied() })
    }

    class PermissionFragment : Fragment() {
        val result: CompletableSubject = CompletableSubject.create()

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            // Removes itself first; commitAllowingStateLoss lets this run even after the activity
            // has saved its state.
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            // An empty result, as from a cancelled request, counts as denied, as does any single
            // denied entry.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                result.onComplete()
            } else {
                result.onError(SecurityException("camera permission denied"))
            }
        }
    }

    private companion object {
        const val CAMERA = Manifest.permission.CAMERA
        const val TAG = "permissions"
        const val REQUEST_CODE = 42
    }
}
