package androidx.camera.core;

import java.nio.ByteBuffer;

/** Stand-in for CameraX's ImageProxy (CameraX is not served here): one frame with its planes. */
public interface ImageProxy extends AutoCloseable {
    int getWidth();

    int getHeight();

    ImageInfo getImageInfo();

    PlaneProxy[] getPlanes();

    @Override
    void close();

    interface PlaneProxy {
        ByteBuffer getBuffer();

        int getRowStride();

        int getPixelStride();
    }
}
