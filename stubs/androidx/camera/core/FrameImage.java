package androidx.camera.core;

import java.nio.ByteBuffer;

/**
 * Part of the CameraX stand-in: a frame held in one plane (RGBA pixels for analysis, JPEG bytes
 * for a taken picture).
 */
public final class FrameImage implements ImageProxy {
    private final int width;
    private final int height;
    private final int rotation;
    private final byte[] bytes;
    private final int rowStride;
    private final int pixelStride;

    public FrameImage(int width, int height, int rotation, byte[] bytes, int rowStride, int pixelStride) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.bytes = bytes;
        this.rowStride = rowStride;
        this.pixelStride = pixelStride;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public ImageInfo getImageInfo() {
        return () -> rotation;
    }

    @Override
    public PlaneProxy[] getPlanes() {
        return new PlaneProxy[]{new PlaneProxy() {
            @Override
            public ByteBuffer getBuffer() {
                return ByteBuffer.wrap(bytes);
            }

            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return pixelStride;
            }
        }};
    }

    /**
     * Does nothing here, unlike CameraX images, where close releases the underlying image.
     */
    @Override
    public void close() {
    }
}
