package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FrameImage;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.nio.ByteBuffer;

/**
 * Stand-in for CameraX's ProcessCameraProvider (CameraX is not served here). A phone has a back
 * and a front lens; the bound lens shows a still image (a drawn scene, the front lens a different
 * one), 480x640, delivered 15 times a second to the Preview's surface provider and the
 * ImageAnalysis analyzer, and taken as the picture by ImageCapture. Frames stop when the
 * lifecycle owner is destroyed or unbindAll is called. With -Dstandin.pen set, the frames show the
 * printer's light moving in front of the lens (the printer used as a pen).
 */
public final class ProcessCameraProvider {
    private static final long FRAME_MILLIS = 66L;
    private static ProcessCameraProvider instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UseCase[] bound = new UseCase[0];
    private Bitmap still;
    private final Runnable frameLoop = this::deliverFrame;

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        if (instance == null) {
            instance = new ProcessCameraProvider();
        }
        ResolvableFuture<ProcessCameraProvider> future = ResolvableFuture.create();
        future.set(instance);
        return future;
    }

    public boolean hasCamera(CameraSelector selector) {
        return true;
    }

    public void unbindAll() {
        handler.removeCallbacks(frameLoop);
        for (UseCase useCase : bound) {
            useCase.attach(null, 0);
        }
        bound = new UseCase[0];
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        Camera camera = new Camera(selector.getLensFacing());
        still = scene(selector.getLensFacing());
        bound = useCases;
        for (UseCase useCase : useCases) {
            useCase.attach(camera, selector.getLensFacing());
            if (useCase instanceof ImageCapture) {
                ((ImageCapture) useCase).stillFrame = still;
            }
        }
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                unbindAll();
            }
        });
        handler.removeCallbacks(frameLoop);
        handler.post(frameLoop);
        return camera;
    }

    private void deliverFrame() {
        Bitmap frame = Integer.getInteger("standin.pen", 0) > 0 ? withPenLight(still) : still;
        for (UseCase useCase : bound) {
            if (useCase instanceof Preview && ((Preview) useCase).getSurfaceProvider() != null) {
                ((Preview) useCase).getSurfaceProvider().onFrame(frame);
            } else if (useCase instanceof ImageAnalysis) {
                ByteBuffer pixels = ByteBuffer.allocate(frame.getByteCount());
                frame.copyPixelsToBuffer(pixels);
                ((ImageAnalysis) useCase).deliver(new FrameImage(frame.getWidth(), frame.getHeight(), 0,
                        pixels.array(), frame.getWidth() * 4, 4));
            }
        }
        if (bound.length > 0) {
            handler.postDelayed(frameLoop, FRAME_MILLIS);
        }
    }

    /**
     * The printer held as a pen with its switch on (-Dstandin.pen=1|2, as the stand-in printer
     * reads it): its light, a small white spot in a dimmer glow, moved in slow loops in front of
     * the lens.
     */
    private static Bitmap withPenLight(Bitmap still) {
        Bitmap frame = still.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(frame);
        double t = android.os.SystemClock.uptimeMillis() / 1000.0;
        float x = (float) (240 + 150 * Math.cos(t * 1.3));
        float y = (float) (320 + 200 * Math.sin(t * 0.9));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(110, 255, 230, 180));
        canvas.drawCircle(x, y, 26, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, 10, paint);
        return frame;
    }

    private static Bitmap scene(int lensFacing) {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int top = lensFacing == CameraSelector.LENS_FACING_BACK ? Color.rgb(40, 60, 110) : Color.rgb(110, 70, 60);
        paint.setShader(new LinearGradient(0, 0, 0, 640, top, Color.rgb(20, 20, 30), Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, 480, 640, paint);
        paint.setShader(null);
        paint.setColor(Color.rgb(60, 50, 40));
        canvas.drawRect(0, 460, 480, 640, paint);
        return bitmap;
    }
}
