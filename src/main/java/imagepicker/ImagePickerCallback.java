package imagepicker;

/**
 * Listener that ImagePickerUtil hands out through getCallback when a thumbnail fails to load.
 */
public interface ImagePickerCallback {
}
