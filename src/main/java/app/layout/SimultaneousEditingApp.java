/*
 * Holds the simultaneous-editing session state in static fields of an abstract Application
 * subclass, together with helpers for permissions, image composition, EXIF handling and display
 * sizing. The nested Companion singleton does the work: many outer static methods forward to it,
 * and its getters and setters read and write the outer fields, so both entry points share one
 * state. createSendImage crops one source photo to fit a frame rect, while createPrintBitmap and
 * createPreviewBitmap paste each item's edited bitmap onto a 600×800 sheet. Display size and
 * display scale are computed lazily and cached. The size and a random four-digit id are also
 * persisted in the "SimultaneousEditing" preferences file.
 */
package app.layout;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentManager;

import app.editor.EditItem;
import app.editor.EditStatus;
import app.editor.PageTransform;
import app.editor.StampView;
import app.editor.StrokeOverlayView;
import ble.protocol.ProtocolConstants;
import resources.R;
import kotlin.jvm.internal.DefaultConstructorMarker;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SimultaneousEditingApp extends Application {
    /**
     * A String.format pattern for saved image names; formatting it with 3 gives
     * SimultaneousEditing_3.JPEG. It is assigned in the static block below.
     */
    private static final String IMAGE_FILE_NAME_FORMAT;

    /**
     * The ratio returned by both getCompressRatio methods and by getImageScale; it is set to 0.4
     * in the static block and nothing in this class reassigns it.
     */
    private static float imageScale;

    private static String sharedMessage;

    private static Integer layoutNumber;

    private static boolean editing;

    private static boolean hosting;

    private static boolean printing;

    private static boolean fromNotification;

    /**
     * Null until getDisplaySize or saveDisplaySize first fills it; after that getDisplaySize
     * returns this cached Point without rereading preferences.
     */
    private static Point displaySize;

    /**
     * checkPermissions treats any non-null value as a live session and returns true at once,
     * without checking permissions.
     */
    private static Context appContext;

    private static String sessionKey;

    private static String nickname;

    private static String roomId;

    private static String linkUrl;

    private static String parentId;

    private static String parentName;

    /**
     * Null until getScaleFactor first computes it; nothing in this class resets it, so a later
     * saveDisplaySize does not change the cached scale.
     */
    private static Float displayScale;

    private static boolean connected;

    private static Bitmap editingBitmap;

    private static Bitmap previewBitmap;

    private static Integer frameIndex;

    /** Set when a session has composed its print. */
    private static boolean initialized;

    /** The caller's extras and the finished session's result, by the names the screens use. */
    public static String imageDirectory;
    private static String receivedDeepLink;
    public static String userId;
    public static String editingId;
    public static String shareCode;
    private static boolean debugMode;
    private static Bitmap cachedBitmap;
    private static int selectedFrame;
    private static String launchToken;
    private static boolean sendingEnabled;
    private static boolean selectionMode;

    public static String getEditingId() {
        return editingId;
    }

    public static String getCurrentUrl() {
        return linkUrl;
    }

    /**
     * Static entry point for callers without Companion; see Companion.checkPermissions for what
     * each branch shows and returns.
     */
    public static boolean checkPermissions(Activity activity, FragmentManager fragmentManager) {
        return Companion.checkPermissions(activity, fragmentManager);
    }

    public static float getScaleFactor(Context context) {
        return Companion.getScaleFactor(context);
    }

    /**
     * Returns null when encoding fails, so callers must check the result before drawing it.
     */
    public static Bitmap createQrCode(String url, int size) {
        return Companion.createQrCode(url, size);
    }

    /**
     * Any failure while reading the device list, including a missing or malformed asset, escapes
     * from here as an unchecked throw.
     */
    public static boolean isUnsupportedDevice(Context context, String model) {
        return Companion.isNotSupportedDevice(context, model);
    }

    public static void saveDisplaySize(Context context, Point size) {
        Companion.saveDisplaySize(context, size);
    }

    /** The edit screens' names for the shared state and the composing helpers of Companion. */
    public static Bitmap composePrintBitmap(List<EditItem> editInfos, List<? extends Layout2.FrameItem> frameItems, StrokeOverlayView strokeOverlayView) {
        return Companion.createPrintBitmap(editInfos, frameItems, strokeOverlayView);
    }

    public static Bitmap renderPrintSheet(Context context, List<EditItem> editInfos, List<? extends Layout2.FrameItem> frameItems, StrokeOverlayView strokeOverlayView) {
        return Companion.createPreviewBitmap(context, editInfos, frameItems, strokeOverlayView);
    }

    public static Bitmap createEditedBitmap(EditItem editInfo, Layout2.FrameItem frameItem) {
        return Companion.createSendImage(editInfo, frameItem);
    }

    /**
     * Fits the text to a single line; the int size computed by Companion is widened to float here.
     */
    public static float fitTextSize(String text, int textSize, Point displaySize) {
        return Companion.fitTextSize(text, textSize, displaySize, 1);
    }

    public static float getCompressRatio() {
        return imageScale;
    }

    public static Point getDisplaySize(Context context) {
        return Companion.getDisplaySize(context);
    }

    public static String getFileNameFormat() {
        return IMAGE_FILE_NAME_FORMAT;
    }

    public static String getShareCode() {
        return shareCode;
    }

    public static int readExifOrientation(String pathName) {
        return Companion.getExifOrientation(pathName);
    }

    public static boolean isOrientationMismatch(String pathName, int orientation, Layout2.FrameItem frameItem) {
        return Companion.willClearClockwise(pathName, orientation, frameItem);
    }

    public static Bitmap applyExifOrientation(Bitmap bmp, int orientation, boolean addQuarterTurn) {
        return Companion.rotateBitmap(bmp, orientation, addQuarterTurn);
    }

    /**
     * Flattens the image onto opaque white before saving, because JPEG keeps no alpha channel.
     */
    public static Bitmap withWhiteBackground(Bitmap srcImage) {
        return Companion.createdJPEGBitmap(srcImage);
    }

    public static void setCachedBitmap(Bitmap value) {
        cachedBitmap = value;
    }

    public static void setInitialized(boolean value) {
        initialized = value;
    }

    public static void setLaunchToken(String value) {
        launchToken = value;
    }

    /**
     * A null Integer is stored as frame 0, because the field is a primitive int.
     */
    public static void setSelectedFrame(Integer value) {
        selectedFrame = value == null ? 0 : value;
    }

    public static void setSelectionMode(boolean value) {
        selectionMode = value;
    }

    public static void setSendingEnabled(boolean value) {
        sendingEnabled = value;
    }

    /**
     * The singleton that the outer static methods forward to; it is built through the marker
     * constructor because the no-argument constructor is private.
     */
    public static final Companion Companion = new Companion(null);

    static {
        // Runs once when the class loads, so the format and the scale are set before any static
        // method can read them.
        IMAGE_FILE_NAME_FORMAT = "SimultaneousEditing_%d.JPEG";
        imageScale = 0.4f;
    }

    public static final class Companion {

        /**
         * Holds the four edges of a frame's bounding box as built by getFocusFrame; each edge is a
         * zero-width or zero-height RectF that spans that side.
         */
        public static final class FocusFrame {

            private RectF left;

            private RectF top;

            private RectF right;

            private RectF bottom;

            public FocusFrame(RectF left, RectF top, RectF right, RectF bottom) {
                this.left = left;
                this.top = top;
                this.right = right;
                this.bottom = bottom;
            }

            public final RectF getBottom() {
                return this.bottom;
            }

            public final RectF getLeft() {
                return this.left;
            }

            public final RectF getRight() {
                return this.right;
            }

            public final RectF getTop() {
                return this.top;
            }

            @Override
            public boolean equals(Object obj) {
                // A reference match returns true at once; otherwise all four edges must match, and
                // Objects.equals lets a null edge equal only another null edge.
                if (this != obj) {
                    if (obj instanceof FocusFrame) {
                        FocusFrame focusFrame = (FocusFrame) obj;
                        if (!Objects.equals(this.left, focusFrame.left) || !Objects.equals(this.top, focusFrame.top) || !Objects.equals(this.right, focusFrame.right) || !Objects.equals(this.bottom, focusFrame.bottom)) {
                            return false;
                        }
                        return true;
                    }
                    return false;
                }
                return true;
            }

            @Override
            public int hashCode() {
                // Mixes the four edge hashes with the multiplier 31 in field order and treats a
                // null edge as 0, so frames that are equal under equals also hash alike.
                RectF leftRect = this.left;
                int hashCode = (leftRect != null ? leftRect.hashCode() : 0) * 31;
                RectF topRect = this.top;
                int hashCode2 = (hashCode + (topRect != null ? topRect.hashCode() : 0)) * 31;
                RectF rightRect = this.right;
                int hashCode3 = (hashCode2 + (rightRect != null ? rightRect.hashCode() : 0)) * 31;
                RectF bottomRect = this.bottom;
                return hashCode3 + (bottomRect != null ? bottomRect.hashCode() : 0);
            }

            @Override
            public String toString() {
                return "FocusFrame(left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + ")";
            }
        }

        /**
         * Holds four per-edge flags; createPreviewBitmap passes an all-false instance to
         * StampView.showFrame.
         */
        public static final class HasLine {

            private boolean left;

            private boolean top;

            private boolean right;

            private boolean bottom;

            public final boolean getBottom() {
                return this.bottom;
            }

            public final boolean getLeft() {
                return this.left;
            }

            public final boolean getRight() {
                return this.right;
            }

            public final boolean getTop() {
                return this.top;
            }

            public final void setBottom(boolean bottom) {
                this.bottom = bottom;
            }

            @Override
            public boolean equals(Object obj) {
                if (this != obj) {
                    if (obj instanceof HasLine) {
                        HasLine hasLine = (HasLine) obj;
                        if (this.left != hasLine.left || this.top != hasLine.top || this.right != hasLine.right || this.bottom != hasLine.bottom) {
                            return false;
                        }
                        return true;
                    }
                    return false;
                }
                return true;
            }

            public final void setLeft(boolean left) {
                this.left = left;
            }

            public final void setRight(boolean right) {
                this.right = right;
            }

            public final void setTop(boolean top) {
                this.top = top;
            }

            @Override
            public int hashCode() {
                // Each flag adds 0 or 1, mixed by 31 in left, top, right, bottom order; with only
                // top set: 0, then 1·31 = 31, then 31·31 = 961, then 961.
                int result = (this.left ? 1 : 0) * 31;
                result = (result + (this.top ? 1 : 0)) * 31;
                result = (result + (this.right ? 1 : 0)) * 31;
                return result + (this.bottom ? 1 : 0);
            }

            @Override
            public String toString() {
                return "HasLine(left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + ")";
            }

            public HasLine() {
                this(false, false, false, false);
            }

            public HasLine(boolean left, boolean top, boolean right, boolean bottom) {
                this.left = left;
                this.top = top;
                this.right = right;
                this.bottom = bottom;
            }

            /**
             * Each set bit in mask replaces one argument with false: 1 is left, 2 is top, 4 is
             * right and 8 is bottom. The mask 15 that createPreviewBitmap passes forces all four
             * to false.
             */
            public /* synthetic */ HasLine(boolean left, boolean top, boolean right, boolean bottom, int mask, DefaultConstructorMarker marker) {
                this((mask & 1) != 0 ? false : left, (mask & 2) != 0 ? false : top, (mask & 4) != 0 ? false : right, (mask & 8) != 0 ? false : bottom);
            }
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Only bit 8 of mask matters: when it is set, lines falls back to 1.
         */
        public static /* synthetic */ int fitTextSize$default(Companion companion, String text, int textSize, Point size, int lines, int mask, Object marker) {
            return companion.fitTextSize(text, textSize, size, (mask & 8) != 0 ? 1 : lines);
        }

        private final boolean isAndroid12OrLater() {
            return Build.VERSION.SDK_INT >= 31;
        }

        private final boolean isAndroid13OrLater() {
            return Build.VERSION.SDK_INT >= 33;
        }

        /**
         * checkSelfPermission returns 0 (PERMISSION_GRANTED) when the permission is held.
         */
        private final boolean hasPermission(Activity activity, String permission) {
            return ContextCompat.checkSelfPermission(activity, permission) == 0;
        }

        /**
         * Returns false on every call, so callers can return its result directly;
         * StorageOffCallback sends the user back to the init screen when OK is tapped.
         */
        private final boolean showStorageOffDialog(Activity activity, FragmentManager fragmentManager) {
            MessageDialog.Companion dialogs = MessageDialog.Companion;
            String string = activity.getString(R.string.MSG_OFF_STRAGE);
            dialogs.newInstance(string, new StorageOffCallback(activity)).show(fragmentManager, "ok");
            return false;
        }

        /**
         * Reads the whole stream line by line, adding a newline after each line, then parses a
         * single JSON object. Read errors and an invalid or empty document all give null. Once the
         * reader is created, the finally block closes it, and the wrapped stream with it.
         */
        private final JSONObject readJson(InputStream inputStream) {
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(inputStream));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        return new JSONObject(builder.toString());
                    }
                    builder.append(line + "\n");
                }
            } catch (IOException | JSONException e) {
                return null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        // Lays both views out over the bounding box of the frame's points, starting from the given minimums.
        private final void layoutFrameViews(StampView.LineView lineView, StampView stampView, List list, int minX, int minY, float scale) {
            // The maxima start at 0 and the minima at the caller's values. With minimums 600 and
            // 800 and points (100,200) and (300,500), the box runs from 100,200 to 300,500.
            int maxX = 0;
            int maxY = 0;
            // Points are flat x,y pairs, so an odd-length list makes get(index + 1) throw.
            for (int index = 0; index < list.size(); index += 2) {
                int x = (int) ((Number) list.get(index)).floatValue();
                int y = (int) ((Number) list.get(index + 1)).floatValue();
                if (minX > x) {
                    minX = x;
                }
                if (maxX < x) {
                    maxX = x;
                }
                if (minY > y) {
                    minY = y;
                }
                if (maxY < y) {
                    maxY = y;
                }
            }
            int left = (int) (minX * scale);
            int top = (int) (minY * scale);
            int right = (int) (maxX * scale);
            int bottom = (int) (maxY * scale);
            // Both views get the same bounds, so the line view sits exactly under the stamp's
            // area.
            stampView.layout(left, top, right, bottom);
            lineView.layout(left, top, right, bottom);
        }

        /**
         * Returns true while the session the init screen opened is alive (its application context
         * is kept). Otherwise it sets fromNotification, and every remaining path shows a dialog and
         * returns false.
         */
        public final boolean checkPermissions(Activity activity, FragmentManager fragmentManager) {
            Companion companion = SimultaneousEditingApp.Companion;
            if (appContext != null) {
                return true;
            }
            companion.setFromNotification(true);
            // The storage permission depends on API level: READ_MEDIA_IMAGES from 33,
            // READ_EXTERNAL_STORAGE on 31–32, WRITE_EXTERNAL_STORAGE below 31. When the storage
            // dialog is shown, its result is returned and the checks below are skipped.
            if (isAndroid12OrLater()) {
                if (isAndroid13OrLater()) {
                    if (!hasPermission(activity, "android.permission.READ_MEDIA_IMAGES")) {
                        return showStorageOffDialog(activity, fragmentManager);
                    }
                } else if (!hasPermission(activity, "android.permission.READ_EXTERNAL_STORAGE")) {
                    return showStorageOffDialog(activity, fragmentManager);
                }
            } else if (!hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                return showStorageOffDialog(activity, fragmentManager);
            }
            // Location is checked only below API 31, and only fails when neither the coarse nor
            // the fine permission is granted; both checkers return 0 when a permission is granted.
            if (!isAndroid12OrLater() && ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") != 0 && PermissionChecker.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                MessageDialog.Companion dialogs = MessageDialog.Companion;
                String string = activity.getString(R.string.MSG_OFF_GPS);
                dialogs.newInstance(string, new GpsOffCallback(activity)).show(fragmentManager, "ok");
                return false;
            }
            // Reached when storage is granted and location is granted or not checked; the message
            // is formatted with ProtocolConstants' error code passed as a Long.
            String string2 = activity.getString(R.string.MSG_ERROR);
            String format = String.format(string2, Arrays.copyOf(new Object[]{Long.valueOf(ProtocolConstants.instance.getErrorCode())}, 1));
            MessageDialog.Companion.newInstance(format, new ErrorCallback(activity)).show(fragmentManager, "ok");
            return false;
        }

        public final Bitmap createPrintBitmap(List<EditItem> editInfos, List<? extends Layout2.FrameItem> frameItems, StrokeOverlayView strokeOverlayView) {
            // The sheet is a fixed 600×800 ARGB_8888 bitmap, and frame rect positions are used as
            // pixel offsets on it.
            Bitmap printBitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(printBitmap);
            Paint paint = new Paint();
            // Items without an edited bitmap leave their frame blank; getFrameIndex must be a
            // valid index into frameItems, or get throws.
            for (EditItem editItem : editInfos) {
                if (editItem.getEditedBitmap() == null) {
                    continue;
                }
                Rect rect = frameItems.get(editItem.getFrameIndex()).getRect();
                Bitmap editedBitmap = editItem.getEditedBitmap();
                // Each bitmap is drawn unscaled at its frame's top-left, so an edited bitmap
                // larger than its rect spills past the frame.
                canvas.drawBitmap(editedBitmap, rect.left, rect.top, paint);
            }
            // The stroke overlay is laid out over the whole sheet and drawn last, so its strokes
            // cover the photos.
            if (strokeOverlayView != null) {
                strokeOverlayView.layout(0, 0, 600, 800);
                strokeOverlayView.draw(canvas);
            }
            return printBitmap;
        }

        public final Bitmap createQrCode(String url, int size) {
            // Uses medium error correction and a one-module quiet zone; the result is size×size
            // pixels.
            BarcodeFormat format = BarcodeFormat.QR_CODE;
            Map hints = new HashMap<>();
            hints.put(EncodeHintType.ERROR_CORRECTION, com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.M);
            hints.put(EncodeHintType.MARGIN, 1);
            com.journeyapps.barcodescanner.BarcodeEncoder encoder = new com.journeyapps.barcodescanner.BarcodeEncoder();
            Bitmap bitmap;
            try {
                if (false) {
                    throw (WriterException) null;
                }
                bitmap = encoder.encodeBitmap(url, format, size, size, hints);
            } catch (WriterException e) {
                Log.e("Util", "failed: create qrcode", e);
                bitmap = null;
            }
            return bitmap;
        }

        public final Bitmap createPreviewBitmap(Context context, List<EditItem> editInfos, List<? extends Layout2.FrameItem> frameItems, StrokeOverlayView strokeOverlayView) {
            Bitmap printBitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(printBitmap);
            Paint paint = new Paint();
            // This first pass draws photos just as createPrintBitmap does; the second pass adds
            // overlays only for items not marked as mine.
            int size = editInfos.size();
            for (int index = 0; index < size; index++) {
                EditItem editItem = editInfos.get(index);
                if (editItem.getEditedBitmap() != null) {
                    Rect rect = frameItems.get(editItem.getFrameIndex()).getRect();
                    Bitmap editedBitmap = editItem.getEditedBitmap();
                    canvas.drawBitmap(editedBitmap, rect.left, rect.top, paint);
                }
            }
            // A detached RelativeLayout given the sheet's bounds serves as a drawing container;
            // each child is placed by layoutFrameViews instead of by a measure pass.
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.layout(0, 0, 600, 800);
            int count = editInfos.size();
            for (int index = 0; index < count; index++) {
                EditItem editItem = editInfos.get(index);
                if (!editItem.isMine()) {
                    Layout2.FrameItem frameItem = frameItems.get(editItem.getFrameIndex());
                    StampView stampView = new StampView(context);
                    // Scale 1.0 is used, and mask 15 forces every HasLine flag to false.
                    stampView.showFrame(index, frameItem, 1.0f, new HasLine(false, false, false, false, 15, null));
                    StampView.LineView lineView = new StampView.LineView(context);
                    try {
                        if (false) {
                            throw (CloneNotSupportedException) null;
                        }
                        // Restyles a clone of the frame's focus path, not the path itself, as a
                        // grey line of width 2 with dash length 0. If cloning fails, the line view
                        // gets no line.
                        Layout2.PrintLine pLine = frameItem.getFocusPath().clone();
                        pLine.setLineType(1);
                        pLine.setWidth(2.0f);
                        pLine.setDashLength(0);
                        pLine.setColor("#8a8b92");
                        lineView.setLine(pLine, 1.0f);
                    } catch (CloneNotSupportedException ignored) {
                    }
                    // The grey background fills the whole frame box under the stamp view.
                    lineView.setBackgroundColor(Color.parseColor("#a9abb0"));
                    // Starts the bounding-box search from 600 and 800, the sheet's width and
                    // height, at scale 1 because the points and the sheet share coordinates.
                    layoutFrameViews(lineView, stampView, frameItem.getPoints(), 600, 800, 1.0f);
                    if (editItem.isMine()) {
                        stampView.setEditStatus(EditStatus.SENT);
                    } else {
                        stampView.setEditStatus(EditStatus.RECIEVED);
                    }
                    stampView.setImage(true);
                    stampView.setIsMine(editItem.isMine());
                    stampView.setFunmode(true);
                    // The line view is added first and the stamp view second, so the stamp draws
                    // above the line.
                    relativeLayout.addView(lineView);
                    relativeLayout.addView(stampView);
                }
            }
            // Draws every overlay onto the photos already on the canvas; the stroke overlay then
            // goes on top of everything.
            relativeLayout.draw(canvas);
            if (strokeOverlayView != null) {
                strokeOverlayView.layout(0, 0, 600, 800);
                strokeOverlayView.draw(canvas);
            }
            return printBitmap;
        }

        /**
         * Center-crops the source photo to fill the frame rect, then applies the item's own scale,
         * rotation and offset about the frame's center. The larger of the two axis ratios is used,
         * so no gaps remain. For a 1200×1200 source in a 300×400 frame the ratios are 0.25 and
         * 0.333, so 0.333 is chosen, the scaled photo is 400×400, and it is shifted left by
         * (400−300)/2 = 50 px and not at all vertically.
         */
        public final Bitmap createSendImage(EditItem editInfo, Layout2.FrameItem frameItem) {
            Rect rect = frameItem.getRect();
            float frameWidth = rect.width();
            Bitmap sourceBitmap = editInfo.getSourceBitmap();
            float scale = frameWidth / sourceBitmap.getWidth();
            float frameHeight = rect.height();
            float scaleY = frameHeight / sourceBitmap.getHeight();
            if (!(scale > scaleY)) {
                scale = scaleY;
            }
            int scaledWidth = (int) (sourceBitmap.getWidth() * scale);
            int scaledHeight = (int) (sourceBitmap.getHeight() * scale);
            Point scaledSize = new Point(scaledWidth, scaledHeight);
            Bitmap sendImage = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(sendImage);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // Integer division halves the overflow, so an odd leftover pixel is dropped.
            matrix.postTranslate(-((scaledSize.x - rect.width()) / 2), -((scaledSize.y - rect.height()) / 2));
            PageTransform transform = editInfo.getTransform();
            // A base size of 0 or less means no user transform, which also keeps the divisions
            // below from dividing by zero.
            if (transform.getBaseSize() > 0) {
                matrix.postScale(transform.getScale(), transform.getScale(), rect.width() / 2, rect.height() / 2);
                matrix.postRotate(transform.getRotation(), rect.width() / 2, rect.height() / 2);
                float offsetX = transform.getOffset().x;
                // Offsets are divided by the base size and truncated to whole pixels: an offset of
                // 250 with base size 100 gives 2, not 2.5.
                float translateX = (int) (offsetX / transform.getBaseSize());
                float offsetY = transform.getOffset().y;
                matrix.postTranslate(translateX, (int) (offsetY / transform.getBaseSize()));
            }
            Paint paint = new Paint();
            // The output always has the frame's size; any area the transformed photo no longer
            // covers stays transparent.
            canvas.drawBitmap(sourceBitmap, matrix, paint);
            return sendImage;
        }

        public final boolean isNotSupportedDevice(Context context, String model) {
            try {
                // The asset must hold an object with a "devices" array of model strings; the match
                // is exact and case-sensitive.
                InputStream open = context.getAssets().open("device/not_supported.json");
                // A read or parse failure gives null here and makes the next line throw; that
                // exception, like any other in this block, is rethrown unchecked.
                JSONObject json = readJson(open);
                JSONArray jSONArray = json.getJSONArray("devices");
                int length = jSONArray.length();
                for (int index = 0; index < length; index++) {
                    if (Objects.equals(model, jSONArray.getString(index))) {
                        return true;
                    }
                }
                return false;
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        /**
         * Finds the bounding box of a flat x,y list (x at even indices, y at odd ones) and returns
         * its four edges. For [10, 20, 50, 5, 30, 40] the box spans x 10–50 and y 5–40, so left is
         * the segment (10,5)–(10,40) and top is (10,5)–(50,5). A list with fewer than two values
         * makes get(1) throw.
         */
        public final FocusFrame getFocusFrame(List frameItem) {
            float minX = ((Number) frameItem.get(0)).floatValue();
            float maxX = ((Number) frameItem.get(0)).floatValue();
            float minY = ((Number) frameItem.get(1)).floatValue();
            float maxY = ((Number) frameItem.get(1)).floatValue();
            int size = frameItem.size();
            // The loop starts at 0, so the seed values are checked again, which cannot change the
            // result.
            for (int index = 0; index < size; index++) {
                float value = ((Number) frameItem.get(index)).floatValue();
                if (index % 2 == 0) {
                    if (minX > value) {
                        minX = value;
                    }
                    if (maxX < value) {
                        maxX = value;
                    }
                } else {
                    if (minY > value) {
                        minY = value;
                    }
                    if (maxY < value) {
                        maxY = value;
                    }
                }
            }
            return new FocusFrame(new RectF(minX, minY, minX, maxY), new RectF(minX, minY, maxX, minY), new RectF(maxX, minY, maxX, maxY), new RectF(minX, maxY, maxX, maxY));
        }

        public final int getExifOrientation(String pathName) {
            try {
                // "Orientation" is the EXIF tag name; an absent tag or any read error gives 0.
                return new ExifInterface(pathName).getAttributeInt("Orientation", 0);
            } catch (Exception ignored) {
                return 0;
            }
        }

        public final String getUuid(Context context) {
            // Mode 0 is MODE_PRIVATE; the same preferences file also holds the saved display size.
            SharedPreferences prefs = context.getSharedPreferences("SimultaneousEditing", 0);
            int uuid = prefs.getInt("uuid", 0);
            // 0 means not yet stored; a generated 0 is saved but replaced by a fresh value on the
            // next call.
            if (uuid == 0) {
                uuid = (int) (Math.random() * 10000);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("uuid", uuid);
                editor.apply();
            }
            // The value is zero-padded to four digits, so 42 becomes "0042"; values run from 0 to
            // 9999.
            return String.format("%04d", Arrays.copyOf(new Object[]{Integer.valueOf(uuid)}, 1));
        }

        // Shrinks the text size until the text fits the given size split into the given number of lines.
        public final int fitTextSize(String text, int textSize, Point displaySize, int lines) {
            // 0 lines is treated as 1 so that the divisions below never divide by zero.
            if (lines == 0) {
                lines = 1;
            }
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float descent = fontMetrics.descent;
            float ascent = fontMetrics.ascent;
            // First shrinks the text until one line's height, descent − ascent (ascent is
            // negative), fits the per-line height. The integer division means 100 px over 3 lines
            // allows 33 px.
            while (displaySize.y / lines < descent - ascent) {
                textSize--;
                paint.setTextSize(textSize);
                Paint.FontMetrics fontMetrics2 = paint.getFontMetrics();
                descent = fontMetrics2.descent;
                ascent = fontMetrics2.ascent;
            }
            float measureText = paint.measureText(text);
            // Then shrinks the text until its width, spread evenly over the lines, fits the width:
            // 900 px of text over 2 lines against 400 px keeps shrinking until the text measures
            // 800 or less.
            while (displaySize.x < measureText / lines) {
                textSize--;
                paint.setTextSize(textSize);
                measureText = paint.measureText(text);
            }
            // Both loops step down one unit at a time, so a large overshoot costs one measurement
            // per step.
            return textSize;
        }

        public final Bitmap createdJPEGBitmap(Bitmap srcImage) {
            Bitmap imageWithBG = Bitmap.createBitmap(srcImage.getWidth(), srcImage.getHeight(), srcImage.getConfig());
            // -1 as an int colour is 0xFFFFFFFF, opaque white; drawing the source over it turns
            // any transparent pixels white.
            imageWithBG.eraseColor(-1);
            new Canvas(imageWithBG).drawBitmap(srcImage, 0.0f, 0.0f, null);
            return imageWithBG;
        }

        /**
         * Stores the link; when it is non-null, also URL-decodes it and takes its parentid query
         * parameter as the parent id. A link without that parameter sets the parent id to null,
         * and a null link leaves the parent id as it was.
         */
        public final void setLinkUrl(String url) {
            SimultaneousEditingApp.setLinkUrl(url);
            Companion companion = SimultaneousEditingApp.Companion;
            if (companion.getLinkUrl() != null) {
                try {
                    companion.setParentId(Uri.parse(URLDecoder.decode(companion.getLinkUrl(), "UTF-8")).getQueryParameter("parentid"));
                } catch (UnsupportedEncodingException ignored) {
                }
            }
        }

        public final void saveDisplaySize(Context context, Point size) {
            // Updates the in-memory size first, then persists it asynchronously through apply.
            // getDisplaySize reads the same two key strings, so any change to them must be made in
            // both methods.
            SimultaneousEditingApp.setDisplaySize(size);
            SharedPreferences.Editor editor = context.getSharedPreferences("SimultaneousEditing", 0).edit();
            editor.putInt("dispalyWidth", size.x);
            editor.putInt("displayHeight", size.y);
            editor.apply();
        }

        public static float getDensity(Context context) {
            return SimultaneousEditingApp.Companion.getScaleFactor(context);
        }

        public static FocusFrame buildFocusFrame(List frameItem) {
            return SimultaneousEditingApp.Companion.getFocusFrame(frameItem);
        }

        /**
         * These accessors work on public static fields, which other code can also write directly.
         */
        public final void setImageDirectory(String value) {
            imageDirectory = value;
        }

        public final String getImageDirectory() {
            return imageDirectory;
        }

        public final void setReceivedDeepLink(String value) {
            receivedDeepLink = value;
        }

        public final void setUserId(String value) {
            userId = value;
        }

        public final void setEditingId(String value) {
            editingId = value;
        }

        public final void setShareCode(String value) {
            shareCode = value;
        }

        public final String getShareCode() {
            return shareCode;
        }

        public final boolean getDebugMode() {
            return debugMode;
        }

        public final void setDebugMode(boolean value) {
            debugMode = value;
        }

        public final Bitmap getCachedBitmap() {
            return cachedBitmap;
        }

        public final void setCachedBitmap(Bitmap value) {
            cachedBitmap = value;
        }

        public final int getSelectedFrame() {
            return selectedFrame;
        }

        public final void setSelectedFrame(int value) {
            selectedFrame = value;
        }

        public final String getLaunchToken() {
            return launchToken;
        }

        public final void setLaunchToken(String value) {
            launchToken = value;
        }

        public final boolean isSendingEnabled() {
            return sendingEnabled;
        }

        public final void setSendingEnabled(boolean value) {
            sendingEnabled = value;
        }

        public final boolean getSelectionMode() {
            return selectionMode;
        }

        public final void setSelectionMode(boolean value) {
            selectionMode = value;
        }

        public final String getCurrentUrl() {
            return linkUrl;
        }

        /**
         * Sets the link directly, without the parentid parsing that setLinkUrl does.
         */
        public final void clearCurrentUrl(String value) {
            linkUrl = value;
        }

        /**
         * Returns the stored four-digit id from getUuid, unlike getParentId(), which returns the
         * value taken from the link.
         */
        public final String getParentId(Context context) {
            return getUuid(context);
        }

        public final String getFileNameFormat() {
            return IMAGE_FILE_NAME_FORMAT;
        }

        public final Bitmap composePrintBitmap(List<EditItem> editInfos, List<? extends Layout2.FrameItem> frameItems, StrokeOverlayView strokeOverlayView) {
            return createPrintBitmap(editInfos, frameItems, strokeOverlayView);
        }

        public final Bitmap renderSendImage(EditItem editInfo, Layout2.FrameItem frameItem) {
            return createSendImage(editInfo, frameItem);
        }

        public final float getCompressRatio() {
            return imageScale;
        }

        public final int readExifOrientation(String pathName) {
            return getExifOrientation(pathName);
        }

        public final boolean isOrientationMismatch(String pathName, int orientation, Layout2.FrameItem frameItem) {
            return willClearClockwise(pathName, orientation, frameItem);
        }

        public final Bitmap applyExifOrientation(Bitmap bmp, int orientation, boolean addQuarterTurn) {
            return rotateBitmap(bmp, orientation, addQuarterTurn);
        }

        public static boolean isInitialized() {
            return initialized;
        }

        public static void setInitialized(boolean value) {
            initialized = value;
        }

        /**
         * The scale is the display width over 360, so 1080 px gives 3.0. It is computed once from
         * getDisplaySize and then served from the cache.
         */
        public final float getScaleFactor(Context context) {
            if (SimultaneousEditingApp.getDisplayScale() == null) {
                SimultaneousEditingApp.setDisplayScale(getDisplaySize(context).x / 360.0f);
            }
            Float scale = SimultaneousEditingApp.getDisplayScale();
            return scale;
        }

        public final Point getDisplaySize(Context context) {
            // Saved preferences win over the live display metrics, which serve only as defaults
            // when nothing has been saved.
            if (SimultaneousEditingApp.getDisplaySize() == null) {
                Resources resources = context.getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                SharedPreferences pref = context.getSharedPreferences("SimultaneousEditing", 0);
                SimultaneousEditingApp.setDisplaySize(new Point());
                Point size = SimultaneousEditingApp.getDisplaySize();
                size.x = pref.getInt("dispalyWidth", displayMetrics.widthPixels);
                Point size2 = SimultaneousEditingApp.getDisplaySize();
                size2.y = pref.getInt("displayHeight", displayMetrics.heightPixels);
            }
            return SimultaneousEditingApp.getDisplaySize();
        }

        // True when the image's orientation (portrait or landscape) differs from the frame's.
        public final boolean willClearClockwise(String pathName, int orientation, Layout2.FrameItem frameItem) {
            try {
                // inJustDecodeBounds reads only the image's dimensions, so no pixel memory is
                // allocated.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                FileInputStream fis = new FileInputStream(pathName);
                BitmapFactory.decodeStream(fis, null, options);
                fis.close();
                int outWidth = options.outWidth;
                int outHeight = options.outHeight;
                // A square image fits either frame shape, so it never counts as a mismatch.
                if (outWidth == outHeight) {
                    return false;
                }
                // EXIF orientations 5–8 turn the image a quarter turn, so width and height are
                // swapped first: a 4000×3000 file tagged 6 is treated as 3000×4000, which is
                // portrait.
                if (orientation == 5 || orientation == 6 || orientation == 7 || orientation == 8) {
                    int swap = outHeight;
                    outHeight = outWidth;
                    outWidth = swap;
                }
                boolean portrait = outWidth < outHeight;
                FocusFrame focusFrame = getFocusFrame(frameItem.getPoints());
                // The frame counts as tall when its box's height exceeds its width, so a square
                // frame counts as wide. Any failure, such as a missing file, is rethrown
                // unchecked.
                boolean tallFrame = Math.abs(focusFrame.getTop().top - focusFrame.getBottom().bottom) > Math.abs(focusFrame.getLeft().left - focusFrame.getRight().right);
                return tallFrame != portrait;
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        // Applies the EXIF orientation, optionally turning a further 90 degrees.
        public final Bitmap rotateBitmap(Bitmap bmp, int orientation, boolean addQuarterTurn) {
            // The byte budget passed to shrinkBitmap: 30 × 1024 × 1024.
            float maxBytes = 31457280;
            Matrix matrix = new Matrix();
            // −90 is the default that orientations 7 and 8 keep.
            float degrees = -90.0f;
            // The cases follow the EXIF orientation values. 2 and 4 mirror without turning, and 3
            // turns 180. 5 mirrors vertically and falls into 6, which turns 90. 7 mirrors and
            // turns −90, and 8 only turns −90. 0, 1 and any other value leave the image as it is.
            switch (orientation) {
                case 2:
                    matrix.postScale(-1.0f, 1.0f);
                    degrees = 0.0f;
                    break;
                case 3:
                    degrees = 180.0f;
                    break;
                case 4:
                    matrix.postScale(1.0f, -1.0f);
                    degrees = 0.0f;
                    break;
                case 5:
                    matrix.postScale(1.0f, -1.0f);
                    // falls through
                case 6:
                    degrees = 90.0f;
                    break;
                case 7:
                    matrix.postScale(1.0f, -1.0f);
                    break;
                case 8:
                    break;
                default:
                    degrees = 0.0f;
                    break;
            }
            // The extra quarter turn is added to whatever the case chose: orientation 6 then turns
            // 180, and orientation 8 turns 0.
            matrix.postRotate(addQuarterTurn ? degrees + 90.0f : degrees);
            // The filter flag smooths the transformed pixels; the result is then capped to the
            // byte budget.
            Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            return shrinkBitmap(bitmap, maxBytes);
        }

        public final Bitmap shrinkBitmap(Bitmap bmp, float maxBytes) {
            int byteCount = bmp.getByteCount();
            // A bitmap under the budget comes back unchanged, as the same object.
            if (byteCount < maxBytes) {
                return bmp;
            }
            // The square root is taken because the byte count grows with both sides. A 4000×3000
            // ARGB_8888 bitmap is 48,000,000 bytes, and its ratio to 31,457,280 is 0.655. Each
            // side then scales by about 0.81, giving roughly 3238×2428.
            float scale = (float) Math.sqrt((double) maxBytes / byteCount);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        }

        /**
         * From here on the accessors read and write the outer class's static fields, so a change
         * made through Companion and one made through the outer statics are the same change.
         */
        public final Bitmap getPreviewBitmap() {
            return SimultaneousEditingApp.getPreviewBitmap();
        }

        public final boolean isHosting() {
            return SimultaneousEditingApp.isHosting();
        }

        public final String getNickname() {
            return SimultaneousEditingApp.getNickname();
        }

        public final boolean isFromNotification() {
            return SimultaneousEditingApp.isFromNotification();
        }

        public final Integer getFrameIndex() {
            return SimultaneousEditingApp.getFrameIndex();
        }

        public final boolean isConnected() {
            return SimultaneousEditingApp.isConnected();
        }

        public final boolean isPrinting() {
            return SimultaneousEditingApp.isPrinting();
        }

        public final void setParentId(String id) {
            SimultaneousEditingApp.setParentId(id);
        }

        public final void setParentName(String name) {
            SimultaneousEditingApp.setParentName(name);
        }

        public final void setAppContext(Context context) {
            SimultaneousEditingApp.setAppContext(context);
        }

        public final void setConnected(boolean value) {
            SimultaneousEditingApp.setConnected(value);
        }

        public final void setSessionKey(String key) {
            SimultaneousEditingApp.setSessionKey(key);
        }

        public final void setPrinting(boolean value) {
            SimultaneousEditingApp.setPrinting(value);
        }

        public final void setEditing(boolean value) {
            SimultaneousEditingApp.setEditing(value);
        }

        public final void setLayoutNumber(Integer number) {
            SimultaneousEditingApp.setLayoutNumber(number);
        }

        public final void setRoomId(String id) {
            SimultaneousEditingApp.setRoomId(id);
        }

        public final void setSharedMessage(String message) {
            SimultaneousEditingApp.setSharedMessage(message);
        }

        public final void setEditingBitmap(Bitmap bitmap) {
            SimultaneousEditingApp.setEditingBitmap(bitmap);
        }

        public final void setPreviewBitmap(Bitmap bitmap) {
            SimultaneousEditingApp.setPreviewBitmap(bitmap);
        }

        public final void setHosting(boolean value) {
            SimultaneousEditingApp.setHosting(value);
        }

        public final void setNickname(String name) {
            SimultaneousEditingApp.setNickname(name);
        }

        public final void setFromNotification(boolean value) {
            SimultaneousEditingApp.setFromNotification(value);
        }

        public final String getParentId() {
            return SimultaneousEditingApp.getParentId();
        }

        public final void setFrameIndex(Integer index) {
            SimultaneousEditingApp.setFrameIndex(index);
        }

        public final String getParentName() {
            return SimultaneousEditingApp.getParentName();
        }

        public final float getImageScale() {
            return SimultaneousEditingApp.getImageScale();
        }

        public final String getLinkUrl() {
            return SimultaneousEditingApp.getLinkUrl();
        }

        public final String getSessionKey() {
            return SimultaneousEditingApp.getSessionKey();
        }

        public final String getImageFileNameFormat() {
            return SimultaneousEditingApp.getImageFileNameFormat();
        }

        public final boolean isEditing() {
            return SimultaneousEditingApp.isEditing();
        }

        public final Integer getLayoutNumber() {
            return SimultaneousEditingApp.getLayoutNumber();
        }

        public final String getRoomId() {
            return SimultaneousEditingApp.getRoomId();
        }

        public final String getSharedMessage() {
            return SimultaneousEditingApp.getSharedMessage();
        }

        public final Bitmap getEditingBitmap() {
            return SimultaneousEditingApp.getEditingBitmap();
        }

        // Rethrows checked exceptions without declaring them.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast is erased, so nothing is checked at runtime. Callers write throw
            // sneakyThrow(...) so the compiler sees the path end, but the call itself never
            // returns.
            throw (T) thrown;
        }
    }

    public static final void setPrinting(boolean value) {
        printing = value;
    }

    public static final void setEditing(boolean value) {
        editing = value;
    }

    public static final void setLayoutNumber(Integer number) {
        layoutNumber = number;
    }

    public static final void setRoomId(String id) {
        roomId = id;
    }

    public static final void setSharedMessage(String message) {
        sharedMessage = message;
    }

    public static final void setAppContext(Context context) {
        appContext = context;
    }

    public static final void setEditingBitmap(Bitmap bitmap) {
        editingBitmap = bitmap;
    }

    public static final void setPreviewBitmap(Bitmap bitmap) {
        previewBitmap = bitmap;
    }

    public static final void setHosting(boolean value) {
        hosting = value;
    }

    public static final void setNickname(String name) {
        nickname = name;
    }

    public static final void setFromNotification(boolean value) {
        fromNotification = value;
    }

    public static final void setFrameIndex(Integer index) {
        frameIndex = index;
    }

    public static final void setDisplayScale(Float scale) {
        displayScale = scale;
    }

    public static final String getParentId() {
        return parentId;
    }

    public static final String getParentName() {
        return parentName;
    }

    public static final float getImageScale() {
        return imageScale;
    }

    public static final String getLinkUrl() {
        return linkUrl;
    }

    public static final Point getDisplaySize() {
        return displaySize;
    }

    public static final String getSessionKey() {
        return sessionKey;
    }

    public static final String getImageFileNameFormat() {
        return IMAGE_FILE_NAME_FORMAT;
    }

    public static final boolean isEditing() {
        return editing;
    }

    public static final Integer getLayoutNumber() {
        return layoutNumber;
    }

    public static final String getRoomId() {
        return roomId;
    }

    public static final String getSharedMessage() {
        return sharedMessage;
    }

    public static final Bitmap getEditingBitmap() {
        return editingBitmap;
    }

    public static final Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public static final boolean isHosting() {
        return hosting;
    }

    public static final String getNickname() {
        return nickname;
    }

    public static final boolean isFromNotification() {
        return fromNotification;
    }

    public static final Integer getFrameIndex() {
        return frameIndex;
    }

    public static final Float getDisplayScale() {
        return displayScale;
    }

    public static final boolean isConnected() {
        return connected;
    }

    public static final boolean isPrinting() {
        return printing;
    }

    public static final void setParentId(String id) {
        parentId = id;
    }

    public static final void setParentName(String name) {
        parentName = name;
    }

    public static final void setConnected(boolean value) {
        connected = value;
    }

    /**
     * Stores only the link; Companion.setLinkUrl also derives the parent id from it.
     */
    public static final void setLinkUrl(String url) {
        linkUrl = url;
    }

    /**
     * saveDisplaySize calls this and also persists the size; setting it here alone leaves
     * preferences unchanged.
     */
    public static final void setDisplaySize(Point size) {
        displaySize = size;
    }

    public static final void setSessionKey(String key) {
        sessionKey = key;
    }
}
