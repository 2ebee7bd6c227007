/*
 * Drives one camera session for the whole process. It binds CameraX preview, still capture and
 * frame analysis to the activity, sends each analysis frame to a point detector whose hits become
 * strokes on the current overlay, and while recording feeds frames merged with the overlay to a
 * video recorder. Callers set the activity context, the preview view and the drawing canvas before
 * startCamera or applySettings, since both rely on the stored context and canvas. Analysis and
 * capture callbacks share one single-thread executor, frame merging runs on a second one, and
 * overlay and listener work is posted to the main thread. The busy and processing flags and the
 * exposure fields are shared across those threads. applyTintLevel re-derives exposure compensation
 * and the tint ratio whenever the input mode, the camera or the detection state changes.
 */
package app.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.camera2.interop.Camera2Interop;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.elsadex.instaxair.instaxar.wrapper.PictionaryWrapper;
import com.elsadex.instaxbod.WeldevikApplication;
import com.google.common.util.concurrent.ListenableFuture;

import app.decor.BrushOverlay;
import app.decor.BrushType;
import app.decor.DecorKind;
import app.decor.DecorOverlay;
import app.decor.StrokeOverlay;
import app.decor.TrailOverlay;

import app.brush.model.BrushState;
import app.brush.model.BrushStyle;
import app.brush.model.CameraMirror;
import app.brush.model.EditSettings;
import app.brush.model.InputMode;

import app.animation.BitmapUtils;
import app.image.BlinkPatternController;
import app.image.ImageUtils;
import app.image.WeldevikAccessService;
import weldevik.enums.SwitchState;
import ui.helpers.YuvToBitmap;
import camera.CameraListener;
import app.video.VideoRecorder;

import weldevik.model.ModeByte;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.math.MathKt;


/**
 * Only one instance is created, at class load, and both getInstance methods return it.
 */
public final class CameraController {
    private static final CameraController instance = new CameraController();

    /**
     * From API 29 only the camera permission is checked, while older releases also need external
     * storage write access. hasPermissions requires every entry to be granted.
     */
    private static final String[] requiredPermissions = Build.VERSION.SDK_INT >= 29
            ? new String[]{"android.permission.CAMERA"}
            : new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Built in setActivityContext around the same weak context reference. applySettings,
     * setDrawingMethod and stopRecording reach it only when it is non-null.
     */
    private BrushSoundPlayer overlay;
    private VideoRecorder recorder;
    private boolean enabled;
    private CameraListener delegate;
    private ProcessCameraProvider cameraProvider;
    /**
     * The current stroke overlay. applySettings replaces it, and analyzer callbacks reach it only
     * through tasks posted to the main executor.
     */
    private StrokeOverlay drawer;
    private ImageCapture imageCapture;
    /**
     * Set while a still capture is in flight, and detectPoint skips frames while it is true.
     */
    private boolean busy;
    /**
     * True from the moment a frame is handed to detectAsync until its callback returns, so frames
     * arriving in the meantime are dropped rather than queued.
     */
    private boolean processing;
    /**
     * Resolved on first use from the context held at that moment, and a later context change does
     * not replace it.
     */
    private final Lazy mainExecutor;
    /**
     * Single thread that merges and tints recorded frames.
     */
    private final Lazy backgroundExecutor;
    /**
     * Single thread shared by the image analyzer and the takePicture callbacks, so analysis and
     * capture results never run at the same time.
     */
    private final Lazy captureExecutor;

    /**
     * CameraX lens constant, where 1 selects the back camera and 0 the front. The mirrored setting
     * picks between them.
     */
    private int lensFacing;
    /**
     * Set by finger touches on the canvas or by a detected point, and cleared by setDrawingCanvas
     * and pauseCapture.
     */
    private boolean fingerTouching;
    private Camera camera;
    private PreviewView previewView;
    /**
     * These are weak references, so the long-lived singleton does not keep the activity or the
     * canvas reachable. get() returns null once they are collected.
     */
    private WeakReference contextRef;
    private WeakReference canvasRef;
    /**
     * Canvas size, set after layout by setDrawingCanvas. While it is 0x0, the mapping in
     * detectPoint scales every point to (0,0).
     */
    private Size previewSize;
    private EditSettings settings;
    private int colorAlpha;
    private int saturationLevel;
    private int blackPointMax;
    /**
     * Fraction of the tint strength, set by applyTintLevel. A value of 0 turns the tint off in
     * both recordFrame and capturePhoto.
     */
    private float exposureRatio;
    private int contrastLevel;
    /**
     * Counts consecutive frames in which the detector found nothing. It is reset by any hit, by a
     * mode change and after each exposure step.
     */
    private int failureCount;
    /**
     * A percentage converted by toExposureIndex in the non-manual WELDEVIK_BO23 branch, where 0 or
     * less means exposure index 0.
     */
    private float pendingExposure;
    private boolean manualExposure;
    /**
     * Current exposure compensation index. A negative value is one of the conditions for tinting.
     */
    private int exposureValue;
    private BrushState stats;
    private int shadowLevel;
    private int highlightLevel;
    /**
     * Scaled by exposureRatio to get the tint level, so a full ratio of 1.0 gives level 50.
     */
    private int exposureStep;
    private boolean recording;
    /**
     * Detector tuning values, passed unchanged to detectAsync together with the thresholds below.
     */
    private int offsetX;
    private int offsetY;

    /**
     * Played with sound 0, MediaActionSound's shutter click, each time capturePhoto starts.
     */
    private static final MediaActionSound shutterSound = new MediaActionSound();

    /**
     * Both names refer to the same Companion object.
     */
    public static final Companion companion = new Companion();
    public static final Companion Companion = companion;

    /**
     * Runs on the capture executor for each analysis frame. It converts the frame to an upright,
     * mirrored bitmap, may hand it to the detector, and while recording queues it for the video.
     */
    private final ImageAnalysis.Analyzer imageAnalyzer = new ImageAnalysis.Analyzer() {
        // Clears the miss count and the current stroke when the device switch is off or its mode
        // byte is missing.
        private void resetDetection() {
            failureCount = 0;
            mainExecutor().execute(() -> {
                StrokeOverlay strokeOverlay = getDrawer();
                if (strokeOverlay != null) {
                    strokeOverlay.resetState();
                }
            });
        }

        // Skips the frame while a previous detection or a still capture is still running.
        // Otherwise it starts an asynchronous detection whose callback either counts a miss or
        // maps the hit into canvas space and starts a stroke with the switch state read for this
        // frame.
        private void detectPoint(ImageProxy image, Bitmap bitmap, final SwitchState state) {
            if (!processing && !busy) {
                processing = true;
                // The size is taken from the proxy before rotation, which is why the mapping below
                // divides the canvas width by the frame height.
                final Size frameSize = new Size(image.getWidth(), image.getHeight());
                PictionaryWrapper wrapper = PictionaryWrapper.Companion.getInstance();
                wrapper.detectAsync(bitmap, 1, getOffsetX(), getOffsetY(), getContrastLevel(), getBlackPointMax(),
                        getSaturationLevel(), getColorAlpha(), getHighlightLevel(), getShadowLevel(), isEnabled(),
                        new Function1<Point, Unit>() {
                            @Override
                            public Unit invoke(Point point) {
                                // A point at (0,0) is treated as no detection.
                                if (point.x == 0 && point.y == 0) {
                                    mainExecutor().execute(() -> {
                                        StrokeOverlay strokeOverlay = getDrawer();
                                        if (strokeOverlay != null) {
                                            strokeOverlay.resetState();
                                        }
                                    });
                                    failureCount = failureCount + 1;
                                    // nothing detected for a while: lower the exposure a step
                                    if (failureCount > 30 && !isRecording()) {
                                        exposureValue = exposureValue - 1;
                                        failureCount = 0;
                                        applyTintLevel();
                                    }
                                } else {
                                    failureCount = 0;
                                    // map the detected point from the rotated frame onto the canvas
                                    float scaleX = (float) previewSize.getWidth() / frameSize.getHeight();
                                    float scaleY = (float) previewSize.getHeight() / frameSize.getWidth();
                                    // Example: a 1080x1920 canvas and a 640x480 frame give scaleX
                                    // = 1080/480 = 2.25 and scaleY = 1920/640 = 3.0, so a hit at
                                    // (100, 200) lands at (225, 600).
                                    final Point mapped = new Point((int) (point.x * scaleX), (int) (point.y * scaleY));
                                    mainExecutor().execute(() -> {
                                        StrokeOverlay strokeOverlay = getDrawer();
                                        if (strokeOverlay != null) {
                                            strokeOverlay.beginStroke(mapped, state);
                                        }
                                        CameraListener sink = delegate;
                                        if (sink != null) {
                                            // Each hit reports false to onRecordingStateChange,
                                            // the same signal applyTintLevel sends when the index
                                            // is above its minimum.
                                            sink.onRecordingStateChange(false);
                                        }
                                    });
                                    fingerTouching = true;
                                }
                                // Cleared on both paths so the next frame can start a detection.
                                processing = false;
                                return Unit.INSTANCE;
                            }
                        });
            }
        }

        @Override
        public void analyze(ImageProxy image) {
            // Conversion reads the pixel data, so it has to happen before the proxy is closed.
            final Bitmap bmp = imageProxyToBitmap(image, image.getImageInfo().getRotationDegrees());
            // Closing releases the frame buffer back to CameraX so the next frame can be
            // delivered.
            image.close();
            // Detection runs only for the WELDEVIK_BO23 input while a device is connected. A missing
            // mode byte or SW_OFF clears the current stroke instead.
            if (settings.getInputMode() == InputMode.WELDEVIK_BO23 && WeldevikApplication.Companion.getBluetoothManager() != null) {
                ModeByte mode = WeldevikAccessService.Companion.getInstance().getPrinterController().getModel();
                if (mode != null) {
                    if (mode.decodeMode() != SwitchState.SW_OFF) {
                        detectPoint(image, bmp, mode.decodeMode());
                    } else {
                        resetDetection();
                    }
                } else {
                    resetDetection();
                }
            }

            // While recording, each frame is also queued for the video, whether or not detection
            // ran.
            if (isRecording() && bmp != null) {
                mainExecutor().execute(() -> {
                    StrokeOverlay strokeOverlay = getDrawer();
                    // The overlay snapshot is taken on the main thread, and merging then moves to
                    // the background executor so the UI thread is not held up.
                    final Bitmap overlayBitmap = strokeOverlay != null ? strokeOverlay.captureBitmap() : null;
                    backgroundExecutor().execute(() -> recordFrame(bmp, overlayBitmap));
                });
            }
        }
    };

    private CameraController() {
        // The main executor comes from whatever context setActivityContext has stored when it is
        // first used.
        this.mainExecutor = LazyKt.lazy(new Function0<Executor>() {
            @Override
            public Executor invoke() {
                WeakReference contextReference = contextRef;
                Context context = contextReference != null ? (Context) contextReference.get() : null;
                return ContextCompat.getMainExecutor(context);
            }
        });
        // Both worker executors are created on first use, not here.
        this.backgroundExecutor = LazyKt.lazy(BackgroundExecutorProvider.INSTANCE);
        this.captureExecutor = LazyKt.lazy(CaptureExecutorProvider.INSTANCE);
        // The controller starts on the back lens, and the canvas size stays 0x0 until
        // setDrawingCanvas measures it.
        this.lensFacing = 1;
        this.previewSize = new Size(0, 0);
        this.settings = new EditSettings();
        // Initial detector parameters, read through their getters each time a detection starts.
        this.offsetX = 40;
        this.offsetY = 95;
        this.contrastLevel = 65;
        this.blackPointMax = 255;
        this.saturationLevel = 160;
        this.colorAlpha = 255;
        this.highlightLevel = 240;
        this.shadowLevel = 255;
        // With a ratio of 0.6, this gives a tint level of (int)(50 * 0.6) = 30.
        this.exposureStep = 50;
        this.stats = new BrushState();
        this.recording = false;
    }

    /**
     * Runs on the background executor. It tints the frame under the same rule as capturePhoto,
     * merges in the overlay snapshot and hands the result to the recorder.
     */
    private void recordFrame(Bitmap bmp, Bitmap overlayBitmap) {
        Bitmap frame = bmp;
        // The tint applies only in WELDEVIK_BO23 with a non-zero ratio and a negative exposure
        // index. This is the same rule capturePhoto uses, so recorded frames match photos.
        if (settings.getInputMode() == InputMode.WELDEVIK_BO23 && exposureRatio != 0.0F && exposureValue < 0) {
            frame = applyTint(frame, (int) (getExposureStep() * exposureRatio));
        }
        VideoRecorder videoRecorder = recorder;
        if (videoRecorder != null) {
            // overlayBitmap is null when no overlay existed at snapshot time.
            videoRecorder.addFrame(BitmapUtils.merge(frame, overlayBitmap));
        }
    }

    /**
     * Stores the mirror choice. With permissions granted it starts provider setup. Without them
     * the listener gets PERMISSION_ERROR and nothing is bound. With no preview view set, nothing
     * happens.
     */
    public final void startCamera(boolean mirror) {
        settings.setMirrored(mirror);
        if (hasPermissions()) {
            View view = previewView;
            if (view != null) {
                // Posting defers provider setup until the preview view has run its pending work,
                // and bindCamera later reads the view's display.
                view.post(() -> initCameraProvider());
            }
        } else {
            CameraListener sink = this.delegate;
            if (sink != null) {
                sink.onCaptureError(CaptureError.PERMISSION_ERROR);
            }
        }
    }

    /**
     * Requests the process camera provider and finishes setup on the main thread once the future
     * completes.
     */
    private void initCameraProvider() {
        Context context = (Context) contextRef.get();
        final ListenableFuture cameraProviderFuture = ProcessCameraProvider.getInstance(context);
        cameraProviderFuture.addListener(() -> onCameraProviderReady(cameraProviderFuture),
                ContextCompat.getMainExecutor(context));
    }

    /**
     * Stores the provider, picks a lens from the mirror setting and binds. Any failure, including
     * the checked exceptions of future.get, is rethrown unchanged from the main-thread listener.
     */
    private void onCameraProviderReady(ListenableFuture cameraProviderFuture) {
        try {
            cameraProvider = (ProcessCameraProvider) cameraProviderFuture.get();
            int facing;
            // An unmirrored setting needs a back camera and a mirrored one needs a front camera.
            // For example, mirrored=false with no back camera throws even when a front camera
            // exists.
            if (hasBackCamera() && !settings.isMirrored()) {
                facing = 1;
            } else {
                if (!hasFrontCamera() || !settings.isMirrored()) {
                    throw new IllegalStateException("Back and front camera are unavailable");
                }
                facing = 0;
            }
            lensFacing = facing;
            bindCamera();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows any throwable without declaring it. T is inferred as RuntimeException at the call
     * site and the cast is erased, so the original exception propagates. It never returns, and the
     * return type only lets callers write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The stored opacity is later passed to ImageCapture as the flash mode when the camera has a
     * flash.
     */
    public final void setOpacity(int value) {
        settings.setOpacity(value);
    }

    /**
     * Sets the exposure compensation index, and does nothing before a camera is bound.
     */
    private void applyCameraMix(int index) {
        Camera currentCamera = camera;
        if (currentCamera != null) {
            CameraControl cameraControl = currentCamera.getCameraControl();
            if (cameraControl != null) {
                cameraControl.setExposureCompensationIndex(index);
            }
        }
    }

    /**
     * Rebuilds the stroke overlay for the given brush style. It requires setActivityContext and
     * setDrawingCanvas first and throws otherwise, though the settings object is replaced even
     * then. The old overlay's counters are folded into stats before it is dropped, and then the
     * device controller and the sound player get the new style.
     */
    public final void applySettings(EditSettings settings) {
        this.settings = settings;
        WeakReference contextReference = contextRef;
        if (contextReference == null) {
            throw new IllegalStateException("You should setActivityContext before using this api".toString());
        } else if (canvasRef == null) {
            throw new IllegalStateException("You should setDrawingCanvas before using this api".toString());
        } else {
            Context context = (Context) contextReference.get();
            ViewGroup draw = (ViewGroup) canvasRef.get();
            StrokeOverlay current = drawer;
            if (current != null) {
                current.resetState();
            }

            accumulateDrawingStats();
            StrokeOverlay next;
            // Each style reads a different settings field: bubble uses highlightIndex, glitter
            // selectedIndex, blossom previewIndex, light the brush size and spray the hardness,
            // while sparkle uses fixed arguments. Any other style throws.
            switch (settings.getBrushStyle()) {
                case BUBBLE:
                    next = new DecorOverlay(context, draw, DecorKind.BUBBLE, settings.getHighlightIndex());
                    break;
                case GLITTER:
                    next = new DecorOverlay(context, draw, DecorKind.GLITTER, settings.getSelectedIndex());
                    break;
                case LIGHT:
                    next = new TrailOverlay(context, draw, settings.getBrushSize());
                    break;
                case BLOSSOM:
                    next = new DecorOverlay(context, draw, DecorKind.BLOSSOM, settings.getPreviewIndex());
                    break;
                case SPARKLE:
                    next = new BrushOverlay(context, draw, BrushType.SPARKLE, 0, 8, null);
                    break;
                case SPRAY:
                    next = new BrushOverlay(context, draw, BrushType.SPRAY, settings.getBrushHardness());
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            drawer = next;
            // The device controller is told the style code each time settings are applied.
            WeldevikAccessService.Companion.getInstance().getPrinterController()
                    .configure(settings.getBrushStyle().getCode(), true);
            BrushSoundPlayer player = overlay;
            if (player != null) {
                player.applySettings(settings);
            }
        }
    }

    /**
     * Does nothing unless recording. Stats are folded in and the recorder is stopped at once,
     * while the sound player stops one second later on the main thread.
     */
    public final void stopRecording() {
        if (recording) {
            recording = false;
            accumulateDrawingStats();
            VideoRecorder videoRecorder = recorder;
            if (videoRecorder != null) {
                videoRecorder.stop();
            }

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                BrushSoundPlayer player = overlay;
                if (player != null) {
                    player.stop();
                }
            }, 1000L);
        }
    }

    /**
     * Picks the back lens when not mirrored and the front lens when mirrored, then rebinds without
     * checking that the lens exists.
     */
    public final void switchCamera(boolean mirror) {
        settings.setMirrored(mirror);
        lensFacing = !settings.isMirrored() ? 1 : 0;
        bindCamera();
    }

    /**
     * Starts a capture, then folds the overlay's counters into stats, the same object that is
     * later handed to onCaptureSuccess.
     */
    public final void resumeCapture() {
        capturePhoto();
        accumulateDrawingStats();
    }

    /**
     * Clears the overlay and the accumulated stats, which starts a fresh drawing.
     */
    public final void pauseCapture() {
        fingerTouching = false;
        StrokeOverlay current = drawer;
        if (current != null) {
            current.clear();
        }

        stats.reset();
    }

    /**
     * Stores the context weakly and builds a new sound player around that same reference. Call it
     * before startCamera or any settings change.
     */
    public final void setActivityContext(Context context, CameraListener delegate) {
        WeakReference reference = new WeakReference<>(context);
        contextRef = reference;
        this.delegate = delegate;
        overlay = new BrushSoundPlayer(reference);
    }

    /**
     * Forces COMPATIBLE mode, which setCameraMirror requires before it scales the view.
     */
    public final void setCameraPreview(PreviewView cameraPreview) {
        previewView = cameraPreview;
        if (cameraPreview != null) {
            cameraPreview.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);
        }
    }

    /**
     * Stores the canvas, then after layout records its size and applies the settings. Finger
     * touches feed the overlay only in FINGER mode.
     */
    public final void setDrawingCanvas(final ViewGroup canvas, final EditSettings settings) {
        fingerTouching = false;
        canvasRef = new WeakReference<>(canvas);
        View view = (ViewGroup) canvasRef.get();
        if (view != null) {
            // Posting waits until the canvas has been laid out, so getWidth and getHeight return
            // real sizes rather than 0.
            view.post(() -> {
                previewSize = new Size(canvas.getWidth(), canvas.getHeight());
                applySettings(settings);
            });
        }
        // The listener checks the settings object passed here, and keeps checking it even if
        // applySettings later receives a different one.
        canvas.setOnTouchListener((touched, event) -> {
            touched.performClick();
            if (settings.getInputMode() == InputMode.FINGER) {
                StrokeOverlay current = drawer;
                if (current != null) {
                    current.handleTouch(event);
                }
                fingerTouching = true;
            }
            // Returning true consumes every touch, in any input mode.
            return true;
        });
    }

    /**
     * Switches the input source. The device controller is active only for WELDEVIK_BO23, and the
     * sound player gets the new settings. Exposure is then re-derived from a zero index with the
     * miss count cleared.
     */
    public final void setDrawingMethod(InputMode drawingMethod) {
        BlinkPatternController deviceController = WeldevikAccessService.Companion.getInstance().getPrinterController();
        deviceController.setActive(drawingMethod == InputMode.WELDEVIK_BO23);
        settings.setInputMode(drawingMethod);
        BrushSoundPlayer player = overlay;
        if (player != null) {
            player.applySettings(settings);
        }
        if (drawingMethod == InputMode.WELDEVIK_BO23) {
            // This is set only here and never cleared, so WELDEVIK_BO23 uses the manual branch from
            // then on.
            manualExposure = true;
        }
        failureCount = 0;
        exposureValue = 0;
        applyTintLevel();
        StrokeOverlay current = drawer;
        if (current != null) {
            current.resetState();
        }
    }

    /**
     * Stores the mirror mode and mirrors the preview view and the overlay, then rebuilds the
     * overlay through applySettings.
     */
    public final void setCameraMirror(CameraMirror cameraMirror) {
        settings.setMode(cameraMirror);
        PreviewView view = previewView;
        // The view is scaled only in COMPATIBLE mode, and a negative scale component flips that
        // axis.
        if ((view != null ? view.getImplementationMode() : null) == PreviewView.ImplementationMode.COMPATIBLE) {
            View scaledX = previewView;
            if (scaledX != null) {
                scaledX.setScaleX(((Number) cameraMirror.getScale().getFirst()).floatValue());
            }
            View scaledY = previewView;
            if (scaledY != null) {
                scaledY.setScaleY(((Number) cameraMirror.getScale().getSecond()).floatValue());
            }
        }
        StrokeOverlay current = drawer;
        if (current != null) {
            current.applyCameraScale(cameraMirror);
        }
        applySettings(settings);
    }

    /**
     * This re-derives the exposure index, exposureRatio and the listener state from the current
     * input mode. It does nothing until a camera is bound. Outside WELDEVIK_BO23 it always returns
     * to index 0 with ratio 0, which turns the tint off. Listener callbacks are posted to the main
     * executor.
     */
    private final void applyTintLevel() {
        Camera currentCamera = camera;
        if (currentCamera != null) {
            Range exposureCompensationRange = currentCamera.getCameraInfo().getExposureState().getExposureCompensationRange();
            Integer min = (Integer) exposureCompensationRange.getLower();
            Integer max = (Integer) exposureCompensationRange.getUpper();
            // start is half the lower bound minus 4, kept no lower than the bound. For -12..12 it
            // is max(-12, -6 - 4) = -10, and for -2..2 it is max(-2, -5) = -2.
            final int start = Math.max(min, min / 2 - 4);
            if (settings.getInputMode() == InputMode.WELDEVIK_BO23) {
                if (manualExposure) {
                    exposureValue = start;
                    int span = max - min;
                    // exposureValue was set to start just above, so sensorValue equals start here.
                    int sensorValue = Math.max(start, exposureValue);
                    // start is negative whenever the lower bound is, so the ratio is positive. It
                    // is 1.0 at start and smaller for values nearer zero. If the lower bound is
                    // 0, start is 0 and the ratio is 0, which leaves the tint off.
                    exposureRatio = start != 0 ? (float) sensorValue / start : 0.0F;
                    applyCameraMix(sensorValue);
                    // This is the position inside the range as a percentage. For -12..12 at -10:
                    // (-10 + 12) * 100 / 24 = 8. A range with min == max gives 0.
                    final int progress = span != 0 ? (sensorValue - min) * 100 / span : 0;
                    mainExecutor().execute(() -> {
                        CameraListener sink = delegate;
                        if (sink != null) {
                            sink.onStateChange(progress);
                        }
                        CameraListener limitSink = delegate;
                        if (limitSink != null) {
                            // true tells the listener that the index is at or below start, the
                            // lowest position this code uses.
                            limitSink.onRecordingStateChange(exposureValue <= start);
                        }
                    });
                } else {
                    float pending = pendingExposure;
                    if (pending > 0.0F) {
                        // Example: a range of -12..12 with pendingExposure 25 gives index -6, so
                        // the ratio is max(-10, -6) / -10 = 0.6.
                        int sensorValue = toExposureIndex((int) pending);
                        applyCameraMix(sensorValue);
                        exposureValue = sensorValue;
                        exposureRatio = (float) Math.max(start, sensorValue) / start;
                    } else {
                        // Without a pending value, exposure returns to neutral and the tint is
                        // off.
                        applyCameraMix(0);
                        exposureRatio = 0.0F;
                        exposureValue = 0;
                    }

                    mainExecutor().execute(() -> {
                        CameraListener sink = delegate;
                        if (sink != null) {
                            sink.onRecordingStateChange(false);
                        }
                    });
                }
            } else {
                exposureRatio = 0.0F;
                applyCameraMix(0);
                mainExecutor().execute(() -> {
                    CameraListener sink = delegate;
                    if (sink != null) {
                        sink.onRecordingStateChange(false);
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the use cases for the current lens and binds preview, capture and analysis
     * together, replacing any earlier binding. It needs a preview view attached to a display, and
     * throws when the provider is missing.
     */
    private final void bindCamera() {
        int aspectRatios = 0;

        // Analysis and capture both target 480x640, and the analyzer's frame size feeds the point
        // mapping in detectPoint.
        Size resolution = new Size(480, 640);
        View view = previewView;
        int rotation = view.getDisplay().getRotation();
        ProcessCameraProvider provider = cameraProvider;
        if (provider == null) {
            throw new IllegalStateException("Camera initialization failed.");
        } else {
            CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
            // Aspect ratio 0 is CameraX's 4:3 constant.
            Preview preview = new Preview.Builder().setTargetAspectRatio(aspectRatios).setTargetRotation(rotation).build();
            // Capture mode 1 is CameraX's minimize-latency mode.
            imageCapture = new ImageCapture.Builder().setCaptureMode(1).setTargetResolution(resolution).setTargetRotation(rotation).build();
            // Output format 2 is RGBA_8888, so analysis frames arrive as one plane and
            // imageProxyToBitmap copies them directly.
            ImageAnalysis.Builder imageAnalysisBuilder = new ImageAnalysis.Builder().setTargetResolution(resolution).setTargetRotation(rotation).setOutputImageFormat(2);
            // lock the auto-exposure target frame rate to 15 fps
            new Camera2Interop.Extender<>(imageAnalysisBuilder).setCaptureRequestOption(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(15, 15));
            ImageAnalysis imageAnalysis = imageAnalysisBuilder.build();
            // The analyzer shares the capture executor with takePicture.
            imageAnalysis.setAnalyzer(captureExecutor(), imageAnalyzer);
            provider.unbindAll();

            try {
                // The stored context must be an AppCompatActivity, which serves as the lifecycle
                // owner.
                camera = provider.bindToLifecycle((AppCompatActivity) contextRef.get(), cameraSelector, preview, imageCapture, imageAnalysis);
                PreviewView surfaceView = previewView;
                preview.setSurfaceProvider(surfaceView.getSurfaceProvider());
                // One second after binding, exposure is re-derived on the main thread from index
                // 0, with the miss count cleared.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    exposureValue = 0;
                    failureCount = 0;
                    applyTintLevel();
                }, 1000L);
                Camera boundCamera = camera;
                if (boundCamera != null) {
                    CameraControl cameraControl = boundCamera.getCameraControl();
                    if (cameraControl != null) {
                        // Linear zoom runs from 0 to 1 across the camera's zoom range, and 0.45
                        // sets a fixed starting zoom.
                        cameraControl.setLinearZoom(0.45F);
                    }
                }
            } catch (Exception e) {
                // binding failures are ignored
            }
        }
    }

    /**
     * Returns false until the provider is ready.
     */
    private final boolean hasBackCamera() {
        ProcessCameraProvider provider = cameraProvider;
        return provider != null ? provider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) : false;
    }

    private final boolean hasFrontCamera() {
        ProcessCameraProvider provider = cameraProvider;
        return provider != null ? provider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) : false;
    }

    /**
     * Returns true only if every entry in requiredPermissions is granted, where 0 is
     * PackageManager.PERMISSION_GRANTED.
     */
    private final boolean hasPermissions() {
        String[] permissions = requiredPermissions;
        for (int i = 0; i < permissions.length; ++i) {
            String permission = permissions[i];
            Context context = (Context) contextRef.get();
            if (ContextCompat.checkSelfPermission(context, permission) != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Takes one in-memory photo on the capture executor and turns it upright. It applies the same
     * mirroring and tint rule as the analysis frames, then posts it to the listener with an
     * overlay snapshot and the stats.
     */
    private final void capturePhoto() {
        // busy allows one capture at a time and also pauses detection. Both the success and error
        // callbacks clear it, and so does a capture asked for before a camera is bound, which is
        // reported as a capture error.
        if (!busy) {
            busy = true;
            ImageCapture capture = imageCapture;
            if (capture != null) {
                Camera currentCamera = camera;
                CameraInfo cameraInfo;
                boolean hasFlash = currentCamera != null && (cameraInfo = currentCamera.getCameraInfo()) != null && cameraInfo.hasFlashUnit();
                // Without a flash unit, flash mode 2 (off) is used. Otherwise the opacity setting
                // is passed as the mode.
                capture.setFlashMode(hasFlash ? settings.getOpacity() : 2);
            }

            ImageCapture pictureCapture = imageCapture;
            if (pictureCapture != null) {
                pictureCapture.takePicture(captureExecutor(), new ImageCapture.OnImageCapturedCallback() {
                    @Override
                    public void onCaptureSuccess(ImageProxy image) {
                        ImageProxy.PlaneProxy[] planes = image.getPlanes();
                        // The in-memory capture is JPEG, so plane 0 holds the whole compressed
                        // image, which is decoded here.
                        ByteBuffer buffer = planes[0].getBuffer();
                        int count = buffer.remaining();
                        byte[] byteArray = new byte[count];
                        buffer.get(byteArray);
                        Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, count);
                        image.close();
                        busy = false;
                        // A landscape result is turned to portrait, by 90 degrees normally and by
                        // 270 when mirrored, before the horizontal flip below.
                        if (bmp.getHeight() < bmp.getWidth()) {
                            bmp = BitmapUtils.rotate(bmp, getSettings().isMirrored() ? 270.0F : 90.0F);
                        }

                        if (getSettings().isMirrored()) {
                            bmp = BitmapUtils.flip(bmp, true, false);
                        }

                        // The mirror mode's negative scale components pick the axes to flip,
                        // matching the preview scaling in setCameraMirror.
                        if (getSettings().getMode() != CameraMirror.NORMAL) {
                            bmp = BitmapUtils.flip(bmp,
                                    ((Number) getSettings().getMode().getScale().getFirst()).floatValue() < 0.0F,
                                    ((Number) getSettings().getMode().getScale().getSecond()).floatValue() < 0.0F);
                        }
                        // mix color
                        if (getSettings().getInputMode() == InputMode.WELDEVIK_BO23 && exposureRatio != 0.0F && exposureValue < 0) {
                            bmp = applyTint(bmp, (int) (getExposureStep() * exposureRatio));
                        }
                        final Bitmap photo = bmp;
                        // The overlay snapshot and the listener call both happen on the main
                        // thread.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            CameraListener sink = delegate;
                            if (sink != null) {
                                StrokeOverlay strokeOverlay = getDrawer();
                                sink.onCaptureSuccess(photo, strokeOverlay != null ? strokeOverlay.captureBitmap() : null, getStats());
                            }
                        });
                    }

                    @Override
                    public void onError(ImageCaptureException exception) {
                        busy = false;
                        CameraListener sink = delegate;
                        if (sink != null) {
                            sink.onCaptureError(CaptureError.IMAGE_CAPTURE_ERROR);
                        }
                    }
                });
            } else {
                busy = false;
                CameraListener sink = delegate;
                if (sink != null) {
                    sink.onCaptureError(CaptureError.IMAGE_CAPTURE_ERROR);
                }
            }

            // The shutter sound plays even when no capture could start.
            shutterSound.play(0);
        }
    }

    /**
     * Maps a percentage onto the camera's exposure compensation range, rounding to the nearest
     * index. It returns 0 before a camera is bound.
     */
    public final int toExposureIndex(int percentage) {
        int index;
        Camera currentCamera = camera;
        if (currentCamera != null) {
            Range range = currentCamera.getCameraInfo().getExposureState().getExposureCompensationRange();
            int max = ((Number) range.getUpper()).intValue();
            float scaled = percentage * (max - ((Number) range.getLower()).intValue()) / 100.0F;
            // Example: a range of -12..12 at 25 percent gives 25 * 24 / 100 = 6.0, plus -12, so
            // index -6. 0 percent gives the lower bound and 100 gives the upper.
            index = MathKt.roundToInt(scaled + ((Number) range.getLower()).floatValue());
        } else {
            index = 0;
        }

        return index;
    }

    /**
     * Converts a frame to a bitmap and rotates it upright. It then applies the mirror flip and the
     * mirror mode's flips, the same steps capturePhoto applies to photos.
     */
    private final Bitmap imageProxyToBitmap(ImageProxy image, float rotate) {
        Bitmap bm;
        // Three planes means YUV, which YuvToBitmap converts. Otherwise plane 0 is copied as RGBA
        // pixels straight into an ARGB_8888 bitmap.
        if (image.getPlanes().length == 3) {
            bm = YuvToBitmap.toBitmap(image);
        } else {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            bm = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            bm.copyPixelsFromBuffer(buffer);
        }

        if (rotate != 0.0F) {
            bm = BitmapUtils.rotate(bm, rotate);
        }

        if (settings.isMirrored()) {
            bm = bm != null ? BitmapUtils.flip(bm, true, false) : null;
        }

        Bitmap result = null;
        if (settings.getMode() != CameraMirror.NORMAL) {
            if (bm != null) {
                result = BitmapUtils.flip(bm,
                        ((Number) settings.getMode().getScale().getFirst()).floatValue() < 0.0F,
                        ((Number) settings.getMode().getScale().getSecond()).floatValue() < 0.0F);
            }
        } else {
            result = bm;
        }

        return result;
    }

    /**
     * Does nothing if already recording. A new recorder is created each time with the listener
     * attached, and it starts one second later only if stopRecording has not cleared the flag in
     * the meantime. The analyzer queues frames from the first frame after the flag is set.
     */
    public final void startRecording(File outputFile) {
        if (!recording) {
            recording = true;
            VideoRecorder videoRecorder = new VideoRecorder(outputFile, true);
            recorder = videoRecorder;
            videoRecorder.setListener(delegate);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (recording) {
                    VideoRecorder current = recorder;
                    if (current != null) {
                        current.start();
                    }
                }
            }, 1000L);
        }
    }

    /**
     * Adds the overlay's down and move flags to the stats' scale and rotation totals, and records
     * its brush mode and image index when present. It runs before an overlay is replaced and when
     * recording stops or a capture resumes.
     */
    private final void accumulateDrawingStats() {
        StrokeOverlay current = drawer;
        if (current != null) {
            BrushState state = stats;
            state.setScale(state.getScale() + current.getDownFlag());
            state = stats;
            state.setRotation(state.getRotation() + current.getMoveFlag());
            BrushStyle brushTheme = current.getBrushMode();
            if (brushTheme != null) {
                stats.getBrushStyles().add(brushTheme);
            }

            Number imageIndex = current.getImageIndex();
            if (imageIndex != null) {
                int index = imageIndex.intValue();
                stats.getStickers().add(Integer.valueOf(index));
            }
        }
    }

    /**
     * The level is shifted by 50 for the first matrix argument, and the other two stay at 50. A
     * level of 30 gives the arguments (80, 50, 50).
     */
    private final Bitmap applyTint(Bitmap bitmap, int level) {
        ColorMatrix tintMatrix = ImageUtils.INSTANCE.buildColorMatrix(level + 50, 50, 50);
        return this.applyColorFilter(bitmap, new ColorMatrixColorFilter(tintMatrix));
    }

    /**
     * Returns a new bitmap and leaves the input unchanged. The mutable ARGB_8888 copy is the
     * drawing target, and the original is drawn over it through the filter.
     */
    private final Bitmap applyColorFilter(Bitmap bitmap, ColorFilter filter) {
        Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
        return output;
    }

    /**
     * These three accessors create the lazy executors on their first call.
     */
    private final Executor backgroundExecutor() {
        return (Executor) backgroundExecutor.getValue();
    }

    private final Executor captureExecutor() {
        return (Executor) captureExecutor.getValue();
    }

    private final Executor mainExecutor() {
        return (Executor) mainExecutor.getValue();
    }

    public final BrushSoundPlayer getOverlay() {
        return overlay;
    }

    public final StrokeOverlay getDrawer() {
        return drawer;
    }

    public final BrushState getStats() {
        return stats;
    }

    public final int getOffsetY() {
        return offsetY;
    }

    public final int getOffsetX() {
        return offsetX;
    }

    public final int getExposureStep() {
        return exposureStep;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final int getBlackPointMax() {
        return blackPointMax;
    }

    public final int getContrastLevel() {
        return contrastLevel;
    }

    public final EditSettings getSettings() {
        return settings;
    }

    /** The settings the screen edits (the same object as getSettings). */
    public final EditSettings getDrawEngine() {
        return settings;
    }

    public final int getShadowLevel() {
        return shadowLevel;
    }

    public final int getHighlightLevel() {
        return highlightLevel;
    }

    public final int getColorAlpha() {
        return colorAlpha;
    }

    public final int getSaturationLevel() {
        return saturationLevel;
    }

    public final boolean isFingerTouching() {
        return fingerTouching;
    }

    public final boolean isRecording() {
        return recording;
    }

    /**
     * Reported through onCaptureError: PERMISSION_ERROR by startCamera and IMAGE_CAPTURE_ERROR by
     * capturePhoto.
     */
    public enum CaptureError {
        PERMISSION_ERROR,
        IMAGE_CAPTURE_ERROR,
        VIDEO_RECORDING_ERROR
    }

    /**
     * Returns the one shared instance, the same one that Companion.getInstance returns.
     */
    public static CameraController getInstance() {
        return instance;
    }

    public static final class Companion {
        private Companion() {}

        public final CameraController getInstance() {
            return instance;
        }
    }
}
