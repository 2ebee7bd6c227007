/*
 * Creates a new single-thread executor on each invoke. CameraController wraps it in a lazy, so one
 * worker merges and tints recorded frames in submission order.
 */
package app.camera;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class BackgroundExecutorProvider extends Lambda implements Function0 {
    public static final BackgroundExecutorProvider INSTANCE = new BackgroundExecutorProvider();

    BackgroundExecutorProvider() {
        super(0);
    }

    @Override
    public final ExecutorService invoke() {
        return Executors.newSingleThreadExecutor();
    }
}
