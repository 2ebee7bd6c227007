/*
 * Result callback with extra hooks for flag changes, progress counts and a value; updateFirmware
 * takes one.
 */
package app.bluetooth.device;

public interface IntCallback extends ResultCallback {
    void onFlagChanged(int flag, boolean enabled);

    void onProgress(int done, int total);

    void onValue(Object value);
}
