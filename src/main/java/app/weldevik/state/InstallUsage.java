/*
 * Enum of two install purposes. Each has the parent key "Install_User" (the text of
 * Screen.INSTALL_USER's key), a label, a tracking name and a key.
 */
package app.weldevik.state;

public enum InstallUsage {
    FOR_DOWNLOAD(Screen.INSTALL_USER,"Install_User","for download","for_download","for_download"),
    FOR_NORMAL_USE(Screen.INSTALL_USER,"Install_User","for normal use","for_normal_use","for_normal_use");

    private final String parentKey;
    private final String label;
    private final String trackingName;
    private final String key;
    /**
     * The screen argument is not stored, so callers read the parent key string instead.
     */
    InstallUsage(Screen screen, String parentKey, String label, String trackingName, String key){
        this.parentKey = parentKey;
        this.label = label;
        this.trackingName = trackingName;
        this.key = key;
    }

    public final String getParentKey() {
        return this.parentKey;
    }

    public final String getKey() {
        return this.key;
    }
}
