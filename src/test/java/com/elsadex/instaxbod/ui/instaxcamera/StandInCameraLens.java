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
        Camera.CameraInfo info = new Camera.CameraInfo();
        getCameraInfo(getLastOpenedCameraId(), info);
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The turn that shows the sensor's picture upright on the phone held upright.
        int turn = front ? (360 - info.orientation) % 360 : info.orientation;
        if (jpeg != null) jpeg.onPictureTaken(picture(getParameters().getPictureSize(), turn, front), camera);
    }

    /**
     * A simple scene: sky, ground and a sun, so the print shows where the picture went. It stands
     * upright before the phone held upright, so the sensor, mounted a turn away, takes it turned
     * back (and mirrored at the front).
     */
    private static byte[] picture(Camera.Size size, int turn, boolean front) {
        int width = turn % 180 == 0 ? size.width : size.height;
        int height = turn % 180 == 0 ? size.height : size.width;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(120, 180, 235));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(70, 150, 60));
        canvas.drawRect(0, height * 2 / 3f, width, height, paint);
        paint.setColor(Color.rgb(250, 210, 60));
        canvas.drawCircle(width * 0.75f, height * 0.25f, Math.min(width, height) / 8f, paint);
        android.graphics.Matrix sensor = new android.graphics.Matrix();
        sensor.postRotate(-turn);
        if (front) sensor.postScale(-1, 1);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, sensor, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
