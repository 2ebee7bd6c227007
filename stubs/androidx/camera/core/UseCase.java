package androidx.camera.core;

/** Stand-in for CameraX's UseCase: what ProcessCameraProvider binds to a lens. */
public abstract class UseCase {
    Camera camera;
    int lensFacing;

    /** Called by the stand-in provider when the use case is bound (camera) or unbound (null). */
    public void attach(Camera camera, int lensFacing) {
        this.camera = camera;
        this.lensFacing = lensFacing;
    }
}
