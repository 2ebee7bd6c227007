/*
 * Starts the camera for one step of the compatibility flow, chosen by the shot mode it was built
 * with. Because it is a no-argument function, it can be passed wherever a plain callback is
 * expected. On invoke, TWO_SHOT maps to a two-shot capture and each ONE_BY_ONE mode maps to a
 * one-shot capture. Each mode has its own request code, so the activity's result handling can tell
 * the captures apart.
 */
package com.elsadex.instaxbod.ui.compatibility

import com.elsadex.instaxbod.ui.compatibility.CompImageSelectMethodActivity.RequestCode
import com.elsadex.instaxbod.ui.compatibility.CompImageSelectMethodActivity.ShotMode
import com.elsadex.instaxbod.ui.instaxcamera.CameraActivity
import com.elsadex.instaxbod.ui.instaxcamera.CameraActivity.CompatibilityType as CaptureMode
import app.weldevik.state.CompatibilityScenario
import app.analytics.AnalyticsTracker

internal class CameraLauncher(private val shotMode: ShotMode, private val activity: CompImageSelectMethodActivity) :
    () -> Unit {
    override fun invoke() {
        when (shotMode) {
            ShotMode.TWO_SHOT -> activity.startActivityForResult(
                CameraActivity.createCompatibilityIntent(activity, CaptureMode.TWO_SHOT),
                RequestCode.CAMERA_FOR_TWO_SHOT.code
            )

            ShotMode.ONE_BY_ONE_1 -> activity.startActivityForResult(
                CameraActivity.createCompatibilityIntent(activity, CaptureMode.ONE_SHOT),
                RequestCode.CAMERA_FOR_ONE_BY_ONE_1.code
            )

            ShotMode.ONE_BY_ONE_2 -> activity.startActivityForResult(
                CameraActivity.createCompatibilityIntent(activity, CaptureMode.ONE_SHOT),
                RequestCode.CAMERA_FOR_ONE_BY_ONE_2.code
            )

            else -> {}
        }
        // This runs after the when, so the event is logged for every shot mode, including modes
        // that start no camera.
        AnalyticsTracker.trackCompatibilityPrint(CompatibilityScenario.IMAGE_FROM_CAMERA)
    }
}
