package configuration;

import java.io.Serializable;

/** What the collection answers the stamp maker: the stamps left, and the one picked to edit. */
public class IconNavigationConfiguration implements Serializable {
    private int iconCount;
    private String iconPath;

    public int getIconCount() {
        return iconCount;
    }

    public void setIconCount(int iconCount) {
        this.iconCount = iconCount;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    /** The picked stamp's file; null when none was picked. */
    public String getImagePath() {
        return iconPath;
    }
}
