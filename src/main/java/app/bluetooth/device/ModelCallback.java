package app.bluetooth.device;

/**
 * Result objects arrive through onModel, and the final status through onCompleted.
 */
public interface ModelCallback extends ResultCallback {
    void onCancelled();

    void onModel(Object model);

    void onStarted(Object task);
}
