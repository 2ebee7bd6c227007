/*
 * Result callback that also reports start, integer progress and cancellation; print and film-count
 * requests take one.
 */
package app.bluetooth.device;

public interface TaskCallback<T> extends ResultCallback {
    void onCancelled();

    void onProgressValue(int progress);

    void onStarted(T task);
}
