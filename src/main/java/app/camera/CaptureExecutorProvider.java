/*
 * Creates a new single-thread executor on each invoke. CameraController wraps it in a lazy, and
 * that one thread runs frame analysis and still-capture callbacks one task at a time.
 */
package app.camera;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CaptureExecutorProvider extends Lambda implements Function0 {
    public static final CaptureExecutorProvider INSTANCE = new CaptureExecutorProvider();

    CaptureExecutorProvider() {
        super(0);
    }

    @Override
    public final ExecutorService invoke() {
        return Executors.newSingleThreadExecutor();
    }
}
