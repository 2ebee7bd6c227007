/*
 * Holds one photo layout as plain data: its size, frame count, three drawable names, the frame
 * items that photos fill and the print lines drawn over them. Both lists are created empty and
 * returned live by their getters, so a loader fills a layout by adding to them. Each path is a
 * flat list of x, y pairs in the layout's own coordinates. Bounds are set by callers, not worked
 * out here. The last four getters give other names for fields that other getters already return.
 */
package app.layout;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public final class Layout2 {
    private int frameNum;
    private float width;
    private float height;
    private String id;
    private String layoutImage;
    private String layoutListImage;
    private String layoutSampleImage;

    /**
     * Raw lists, but the getters cast them to List<FrameItem> and List<PrintLine>, so only those
     * types should be added.
     */
    private List frameItems = new ArrayList();
    private List printLines = new ArrayList();
    /**
     * 排版中的线条:类型、路径、宽度、虚线和颜色
     *
     */
    public static final class PrintLine implements Cloneable{
        private Rect bounds;
        /**
         * Flat coordinates, for example {0,0, 100,0} for one horizontal segment. An odd number of
         * values breaks the x, y pairing.
         */
        private List path = new ArrayList();
        private float width;
        private int dash;
        private String color;
        private int type;

        /**
         * 复制除边界以外的所有属性
         */
        public final PrintLine clone(){
            // The new line starts with bounds null. It gets a new path list, so adding points to
            // it leaves this line unchanged, though the Float values themselves are shared.
            PrintLine ret = new PrintLine();
            ret.type=type;
            ret.path.addAll(path);
            ret.width=width;
            ret.dash=dash;
            ret.color=color;
            return ret;
        }
        public final String getColor() {
            return color;
        }

        public final int getDash() {
            return dash;
        }

        /**
         * Returns the live list rather than a copy, so callers append points through it.
         */
        public final List<Float> getPath() {
            return path;
        }

        public final Rect getBounds() {
            return bounds;
        }

        /**
         * Writes the same field as setType, so the later of the two calls wins.
         */
        public final void setLineType(int i) {
            type = i;
        }

        /**
         * Writes the same field as setDash.
         */
        public final void setDashLength(int i) {
            dash = i;
        }

        public final int getType() {
            return type;
        }

        public final float getWidth() {
            return width;
        }

        public final void setColor(String str) {
            color = str;
        }

        public final void setDash(int i) {
            dash = i;
        }

        public final void setBounds(Rect rect) {
            bounds = rect;
        }

        public final void setType(int i) {
            type = i;
        }

        public final void setWidth(float f) {
            width = f;
        }

    }

    /**
     * 排版内容项
     *
     */
    public final static class FrameItem{
        /**
         * The frame's outline as x, y pairs. getPath and getPoints both return this same list.
         */
        private List path = new ArrayList();
        private Rect bounds;
        private int type;
        /**
         * Starts as an empty PrintLine so the getter never returns null, even if setFocusPath is
         * never called.
         */
        private PrintLine focusPath = new PrintLine();
        public final void setFocusPath(PrintLine focusPath) {
            this.focusPath = focusPath;
        }

        public final PrintLine getFocusPath() {
            return focusPath;
        }

        public final List<Float> getPath() {
            return path;
        }

        /**
         * Returns the same list as getPath.
         */
        public final List<Float> getPoints() {
            return path;
        }

        public final Rect getBounds() {
            return bounds;
        }

        /**
         * Returns the same Rect as getBounds, which stays null until setBounds is called.
         */
        public final Rect getRect() {
            return bounds;
        }

        public final void setBounds(Rect rect) {
            bounds = rect;
        }

        public final void setType(int i) {
            type = i;
        }
    }


    public final int getFrameNum() {
        return frameNum;
    }

    public final float getHeight() {
        return height;
    }

    public final String getId() {
        return id;
    }

    public final String getLayoutImage() {
        return layoutImage;
    }

    public final String getLayoutListImage() {
        return layoutListImage;
    }

    public final String getLayoutSampleImage() {
        return layoutSampleImage;
    }

    public final List<PrintLine> getPrintLines() {
        return printLines;
    }

    public final float getWidth() {
        return width;
    }

    public final void setFrameNum(int i) {
        frameNum = i;
    }

    public final void setHeight(float f) {
        height = f;
    }

    public final void setId(String str) {
        id = str;
    }

    public final void setLayoutImage(String str) {
        layoutImage = str;
    }

    public final void setLayoutListImage(String str) {
        layoutListImage = str;
    }

    public final void setLayoutSampleImage(String str) {
        layoutSampleImage = str;
    }

    public final List<FrameItem> getFrameItems() {
        return frameItems;
    }
    public final void setWidth(float f) {
        width = f;
    }

    /** The names the layout-choice views use: frame count, and the drawables of the list icon, the sample and the layout. */
    public final int getPhotoCount() {
        return frameNum;
    }

    public final String getIconName() {
        return layoutListImage;
    }

    public final String getPreviewName() {
        return layoutSampleImage;
    }

    public final String getThumbnailName() {
        return layoutImage;
    }
}
