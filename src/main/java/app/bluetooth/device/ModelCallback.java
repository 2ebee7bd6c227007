/*
 * Result callback that also receives the started task and a fetched model; handling cancellation
 * is optional.
 */
package app.bluetooth.device;

public interface ModelCallback<T, M> extends ResultCallback {
    default void onCancelled() {
    }

    void onModel(M model);

    void onStarted(T task);
}
