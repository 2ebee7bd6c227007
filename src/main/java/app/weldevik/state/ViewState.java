/*
 * Mutable holder of one view's display state: six boolean flags and four strings. Each is read and
 * written through its own getter and setter, with no checks and no coupling between fields.
 */
package app.weldevik.state;

import app.image.ImageUtils;

public final class ViewState {

    /**
     * The flags start false, the Java default for boolean fields, since the constructor leaves
     * them unset.
     */
    private boolean visible;
    private boolean enabled;
    private boolean selected;
    private boolean checked;
    private boolean loading;
    private boolean dismissed;
    private String currentMode;
    private String subtitle;
    private String title;
    private String message;

    public ViewState() {
        // The default mode is the lowercased name of ImageUtils.FilterType.NONE, which is "none".
        // A new state therefore starts in mode "none" with an empty title, subtitle and message.
        String lowercase =  ImageUtils.FilterType.NONE.name().toLowerCase();
        this.currentMode = lowercase;
        this.subtitle  = "";
        this.title = "";
        this.message = "";
    }

    /**
     * Setters store the value as passed, including null, replacing the non-null defaults set in
     * the constructor.
     */
    public final void setCurrentMode(String currentMode) {
        this.currentMode = currentMode;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns "none" until setCurrentMode is called.
     */
    public final String getCurrentMode() {
        return this.currentMode;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final String getMessage() {
        return this.message;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final boolean isChecked() {
        return this.checked;
    }

    public final boolean isLoading() {
        return this.loading;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final boolean isDismissed() {
        return this.dismissed;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final void setLoading(boolean loading) {
        this.loading = loading;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }
}
