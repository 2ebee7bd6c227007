/*
 * Enum mapping the two camera directions to the lowercase keys "front" and "rear".
 */
package app.weldevik.state;

public enum CameraFacing {
    CAMERA_FRONT("front"),
    CAMERA_REAR("rear");

    private final String key;

    CameraFacing(String key){
       this.key = key;
    }

    public final String getKey() {
        return this.key;
    }
}
