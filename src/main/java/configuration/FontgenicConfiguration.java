/*
 * Carries the stamp maker's start options as one Serializable object, so it can be put whole into
 * an intent or bundle; callers fill it through setters before starting. Of the stamps it keeps
 * only their count, alongside the limit, tracking flag, id and URL, session data, and for an edit
 * the from-collection flag and image path.
 */
package configuration;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.history.entity.IconEntity;

/**
 * What the stamp maker is opened with: the stamps already in the collection and their limit,
 * tracking consent, and, when opened from the collection, the stamp to edit.
 */
public class FontgenicConfiguration implements Serializable {
    private int iconCount;
    private int limit;
    private String packageName;
    private boolean trackingEnabled;
    private String trackingId;
    private String trackingUrl;
    private boolean sessionEvent;
    private String sessionId;
    private boolean fromCollection;
    private String imagePath;
    /** Category of the collection screen's intent filter. */
    private String collectionCategory = Intent.CATEGORY_DEFAULT;

    /**
     * Keeps only the list's size, with null counted as zero, so a serialized configuration carries
     * no IconEntity objects.
     */
    public void setIcons(List<IconEntity> icons) {
        iconCount = icons == null ? 0 : icons.size();
    }

    public int getIconCount() {
        return iconCount;
    }

    /**
     * Zero until setLimit is called, as int fields start at 0.
     */
    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public void setSessionEvent(boolean sessionEvent) {
        this.sessionEvent = sessionEvent;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * False until setFromCollection(true) is called.
     */
    public boolean isFromCollection() {
        return fromCollection;
    }

    public void setFromCollection(boolean fromCollection) {
        this.fromCollection = fromCollection;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Intent.CATEGORY_DEFAULT, android.intent.category.DEFAULT, as initialised above.
     */
    public String getCollectionCategory() {
        return collectionCategory;
    }
}
