package com.elsadex.instaxbod.ui.instaxcamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Stands in for the phone's camera hardware under Robolectric (android.hardware.Camera): a rear
 * camera (id 0) and a front one (id 1), a zoom lens (0..30, no smooth zoom), and a shot that
 * delivers a real JPEG of the picture size, where Robolectric's own camera hands over no bytes.
 */
@Implements(Camera.class)
public class StandInCameraLens extends ShadowCamera {
    public static final int MAX_ZOOM = 30;

    @RealObject
    private Camera camera;

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = cameraId == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = cameraId == 1 ? 270 : 90;
        info.canDisableShutterSound = true;
    }

    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("max-zoom") == null) {
            parameters.set("zoom-supported", "true");
            parameters.set("max-zoom", MAX_ZOOM);
            parameters.set("zoom", 0);
            parameters.set("smooth-zoom-supported", "false");
        }
        return parameters;
    }

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) shutter.onShutter();
        if (raw != null) raw.onPictureTaken(null, camera);
        if (jpeg != null) jpeg.onPictureTaken(picture(getParameters().getPictureSize()), camera);
    }

    /** A simple scene: sky, ground and a sun, so the print shows where the picture went. */
    private static byte[] picture(Camera.Size size) {
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(120, 180, 235));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(70, 150, 60));
        canvas.drawRect(0, size.height * 2 / 3f, size.width, size.height, paint);
        paint.setColor(Color.rgb(250, 210, 60));
        canvas.drawCircle(size.width * 0.75f, size.height * 0.25f, size.height / 8f, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
