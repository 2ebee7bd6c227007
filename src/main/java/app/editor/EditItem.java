/*
 * Holds the state of one picture being edited: raw bytes, source, edited and preview bitmaps,
 * size, rotation, quality, thumbnail bytes, upload and selection flags, send status, position and
 * a list of device connections. Each accessor reads or writes one field directly, with no checks
 * and no copies, so arrays, bitmaps and the layers list are shared with whoever passes them in or
 * fetches them. Several fields can be reached under more than one name: the m-prefixed pairs,
 * getProcessedBytes for thumbnailBytes, and the party-print getters. A write through any one name
 * changes what all the other names return.
 */
package app.editor;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import ble.protocol.SessionMode;

/**
 * Every field is mutable and nothing here synchronizes access, so an instance is a plain holder
 * that its callers update.
 */
public final class EditItem {
    private byte[] data;
    private Bitmap editedBitmap;
    private int width;
    private int height;
    private int rotation;
    private Bitmap bitmap;
    private int quality;
    private byte[] thumbnailBytes;
    private boolean uploaded;
    private PageTransform sourceType;
    private String name;
    /**
     * Defaults to SessionMode.NORMAL, so getMode returns null only if setMode or setMMode is given
     * null.
     */
    private SessionMode mode = SessionMode.NORMAL;
    /**
     * Starts as NOTING, the first of the three states in the SendStatus enum below.
     */
    private SendStatus sendStatus = SendStatus.NOTING;
    /**
     * Stays -1 until a position is assigned, and getFrameIndex also returns -1 until then.
     */
    private int position = -1;
    /**
     * Created empty and never replaced, because there is no setter; getLayers hands out this same
     * list, so callers add and remove entries on it directly.
     */
    private List<app.ble.central.DeviceConnection> layers = new ArrayList<>();
    private Bitmap previewBitmap;
    /**
     * The same flag is returned by isMine, getMSelected and getSelected.
     */
    private boolean selected;

    public final byte[] getData() {
        return this.data;
    }

    public final Bitmap getEditedBitmap() {
        return this.editedBitmap;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final int getRotation() {
        return this.rotation;
    }

    public final int getQuality() {
        return this.quality;
    }

    public final byte[] getThumbnailBytes() {
        return this.thumbnailBytes;
    }

    public final boolean isUploaded() {
        return this.uploaded;
    }

    public final PageTransform getSourceType() {
        return this.sourceType;
    }

    public final String getName() {
        return this.name;
    }

    public final SessionMode getMode() {
        return this.mode;
    }

    public final SendStatus getSendStatus() {
        return this.sendStatus;
    }

    public final int getPosition() {
        return this.position;
    }

    /**
     * Returns the live list, not a copy.
     */
    public final List<app.ble.central.DeviceConnection> getLayers() {
        return this.layers;
    }

    public final Bitmap getPreviewBitmap() {
        return this.previewBitmap;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    /**
     * Stores the array reference as given, so later writes to the caller's array show through
     * getData and getMData.
     */
    public final void setData( byte[] data) {
        this.data = data;
    }

    public final void setEditedBitmap(Bitmap editedBitmap) {
        this.editedBitmap = editedBitmap;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setBitmap( Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public final void setQuality(int quality) {
        this.quality = quality;
    }

    /**
     * thumbnailBytes is also the field that getProcessedBytes returns and setProcessedBytes
     * replaces.
     */
    public final void setThumbnailBytes( byte[] thumbnailBytes) {
        this.thumbnailBytes = thumbnailBytes;
    }

    public final void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public final void setSourceType( PageTransform sourceType) {
        this.sourceType = sourceType;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setMode( SessionMode mode) {
        this.mode = mode;
    }

    public final void setSendStatus( SendStatus sendStatus) {
        this.sendStatus = sendStatus;
    }

    /**
     * position is also the frame index that getFrameIndex reads.
     */
    public final void setPosition(int position) {
        this.position = position;
    }

    public final void setPreviewBitmap( Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
    }

    /**
     * selected is also what isMine returns, so deselecting an item also makes isMine return false.
     */
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The same members by the m-names the edit screens use. */
    public final int getMWidth() {
        return width;
    }

    public final void setMWidth(int value) {
        width = value;
    }

    public final int getMHeight() {
        return height;
    }

    public final void setMHeight(int value) {
        height = value;
    }

    public final int getMRotation() {
        return rotation;
    }

    public final void setMRotation(int value) {
        rotation = value;
    }

    public final Bitmap getMEditedBitmap() {
        return editedBitmap;
    }

    public final void setMEditedBitmap(Bitmap value) {
        editedBitmap = value;
    }

    public final byte[] getMData() {
        return data;
    }

    public final void setMData(byte[] value) {
        data = value;
    }

    public final int getMQuality() {
        return quality;
    }

    public final void setMQuality(int value) {
        quality = value;
    }

    public final SessionMode getMMode() {
        return mode;
    }

    public final void setMMode(SessionMode value) {
        mode = value;
    }

    public final byte[] getMThumbnailBytes() {
        return thumbnailBytes;
    }

    public final void setMThumbnailBytes(byte[] value) {
        thumbnailBytes = value;
    }

    public final PageTransform getMSourceType() {
        return sourceType;
    }

    public final void setMSourceType(PageTransform value) {
        sourceType = value;
    }

    public final boolean getMSelected() {
        return selected;
    }

    public final void setMSelected(boolean value) {
        selected = value;
    }

    public final Bitmap getMPreviewBitmap() {
        return previewBitmap;
    }

    public final void setMPreviewBitmap(Bitmap value) {
        previewBitmap = value;
    }

    public final Bitmap getMBitmap() {
        return bitmap;
    }

    public final void setMBitmap(Bitmap value) {
        bitmap = value;
    }

    public final int getMPosition() {
        return position;
    }

    public final void setMPosition(int value) {
        position = value;
    }

    /** The bytes of a picture coming in from a child, by the name the parent's edit screen uses. */
    public final byte[] getProcessedBytes() {
        // Storing processed bytes replaces the thumbnail bytes, because both names share one
        // field.
        return thumbnailBytes;
    }

    public final void setProcessedBytes(byte[] value) {
        thumbnailBytes = value;
    }

    /**
     * These return the same values as isUploaded and isSelected, under get-style names.
     */
    public final boolean getUploaded() {
        return uploaded;
    }

    public final boolean getSelected() {
        return selected;
    }

    /** The names the party-print code uses: the frame, whether this phone owns it, the picked picture and its transform. */
    public final int getFrameIndex() {
        // The frame index is the position field, which stays -1 until setPosition or setMPosition
        // runs.
        return position;
    }

    /**
     * Reads selected, the same flag as isSelected.
     */
    public final boolean isMine() {
        return selected;
    }

    /**
     * The source bitmap is the bitmap field, not editedBitmap or previewBitmap.
     */
    public final Bitmap getSourceBitmap() {
        return bitmap;
    }

    /**
     * Returns the same field as getSourceType and getMSourceType.
     */
    public final PageTransform getTransform() {
        return sourceType;
    }

    /**
     * NOTING is the default held in sendStatus; nothing in this class moves an item from one state
     * to the next, so callers set each status.
     */
    public enum SendStatus {
        NOTING,
        WAIT,
        SENDING
    }
}
