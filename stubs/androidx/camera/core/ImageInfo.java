package androidx.camera.core;

/** Stand-in for CameraX's ImageInfo: the rotation a frame needs to stand upright. */
public interface ImageInfo {
    int getRotationDegrees();
}
