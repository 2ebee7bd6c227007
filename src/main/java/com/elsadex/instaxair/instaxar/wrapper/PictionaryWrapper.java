/*
 * Bridges a native point detector to callers that must not block. Loading the class loads the
 * native library and sets up a lazy accessor whose first read creates the single wrapper through
 * InstanceHolder. That wrapper owns a background thread named inference. detectAsync queues each
 * request onto that thread, where detectOnHandler runs the native detectPoint and passes the
 * resulting Point to the caller's completion. Because one Handler serves one looper, requests run
 * one at a time in the order they were posted.
 */
package com.elsadex.instaxair.instaxar.wrapper;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PictionaryWrapper {

    public static final Companion Companion = new Companion(null);
    /**
     * Lazy accessor backed by InstanceProvider; Kotlin's default lazy runs its initializer once
     * even when several threads read it first.
     */
    private static final Lazy<PictionaryWrapper> wrapperLazy;
    /**
     * Bound to the inference thread's looper, so everything posted here runs off the caller's
     * thread.
     */
    private Handler handler;

    public PictionaryWrapper(DefaultConstructorMarker marker) {
        this();
    }

    // Runs the native detection on the inference thread and hands the point to the callback.
    private static final void detectOnHandler(final PictionaryWrapper wrapper, final Bitmap jpegBitmap, final int markerCount, final int d_sx, final int d_sy, final int dev_dx_1, final int dev_dx_2, final int length_min, final int length_max, final int length_F1, final int length_LM, final boolean doDebug, final Function1 completion) {
        Intrinsics.checkNotNullParameter(wrapper, "this$0");
        Intrinsics.checkNotNullParameter(jpegBitmap, "$jpegBitmap");
        Intrinsics.checkNotNullParameter(completion, "$completion");
        // The flag argument is always false on this path. The completion is invoked on the
        // inference thread, so callers that touch views must move back to the main thread
        // themselves.
        Point point = wrapper.detectPoint(jpegBitmap, false, markerCount, d_sx, d_sy, dev_dx_1, dev_dx_2, length_min, length_max, length_F1, length_LM, doDebug);
        completion.invoke(point);
    }

    private PictionaryWrapper() {
        // The thread is started before the Handler is built because getLooper needs a running
        // thread to hand back its looper.
        HandlerThread thread = new HandlerThread("inference");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    private final native Point detectPoint(Bitmap bitmap, boolean flag, int markerCount, int d_sx, int d_sy, int dev_dx_1, int dev_dx_2, int length_min, int length_max, int length_F1, int length_LM, boolean doDebug);

    public final void detectAsync(Bitmap jpegBitmap, int markerCount, int d_sx, int d_sy, int dev_dx_1, int dev_dx_2, int length_min, int length_max, int length_F1, int length_LM, boolean doDebug, Function1 completion) {
        Intrinsics.checkNotNullParameter(jpegBitmap, "jpegBitmap");
        Intrinsics.checkNotNullParameter(completion, "completion");
        final PictionaryWrapper wrapper = this;
        handler.post(() -> detectOnHandler(wrapper, jpegBitmap, markerCount, d_sx, d_sy, dev_dx_1, dev_dx_2, length_min, length_max, length_F1, length_LM, doDebug, completion));
    }

    static {
        System.loadLibrary("PictionaryWrapper");
        wrapperLazy = LazyKt.lazy(InstanceProvider.INSTANCE);
    }

    public static final Lazy<PictionaryWrapper> getWrapperLazy() {
        return wrapperLazy;
    }

    static final class InstanceHolder {
        public static final PictionaryWrapper.InstanceHolder INSTANCE = new PictionaryWrapper.InstanceHolder();
        private static final PictionaryWrapper wrapperInstance = new PictionaryWrapper();

        private InstanceHolder() {
        }

        public final PictionaryWrapper getInstance() {
            return wrapperInstance;
        }
    }

    public static final class Companion {
        private Companion() {
            super();
        }

        public final PictionaryWrapper getInstance() {
            return wrapperLazy.getValue();
        }

        public Companion(DefaultConstructorMarker p1) {
            this();
        }
    }
}
