/*
 * Turns device tilt readings into a Surface rotation and, only when the rotation changes, passes
 * it to ImageCapture and to a landscape flag that Compose observes. The lastRotation box is
 * shared, so the comparison holds across callbacks and repeated readings in one band cause no
 * updates.
 */
package kr.co.solsavel.report.capture

import android.content.Context
import android.hardware.SensorManager
import android.view.OrientationEventListener
import android.view.Surface

import androidx.camera.core.ImageCapture
import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Ref

internal class ScreenOrientationListener(
    context: Context,
    private val lastRotation: Ref.IntRef,
    private val imageCapture: ImageCapture,
    private val landscape: MutableState<Boolean>,
) : OrientationEventListener(context, SensorManager.SENSOR_DELAY_UI) {
    override fun onOrientationChanged(deg: Int) {
        if (deg == OrientationEventListener.ORIENTATION_UNKNOWN) return
        // For example, deg 90 falls in 45..134 and maps to ROTATION_270, while 0..44 and 315..359
        // map to ROTATION_0.
        val rot = when (deg) {
            in 45..134 -> Surface.ROTATION_270
            in 135..224 -> Surface.ROTATION_180
            in 225..314 -> Surface.ROTATION_90
            else -> Surface.ROTATION_0
        }
        if (rot != lastRotation.element) {
            lastRotation.element = rot
            imageCapture.setTargetRotation(rot)
            landscape.value = rot == Surface.ROTATION_90 || rot == Surface.ROTATION_270
        }
    }
}
