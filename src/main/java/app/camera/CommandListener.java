package app.camera;

/** The camera engine's command channel as CameraCallback names it: the requests submitted to it. */
public interface CommandListener {
    /** One request submitted to the engine; CameraCallback.submit takes it. */
    interface Request {}
}
