/*
 * Finds one representative color for each of three fixed rectangles of a bitmap and turns those
 * three colors into a list of pattern colors. findColors resets the shared static colorList to
 * three zero slots, starts one DominantColorThread per rectangle and waits for all three. Each
 * thread counts the pixel colors in its rectangle, takes the most frequent one, optionally snaps
 * it to the nearest configured color, and writes it into its own slot. The settings' "type" then
 * decides whether the three colors are expanded into ramps, repeated, or returned as they are.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ColorPatternBuilder {

    public static final ColorPatternBuilder instance;

    private static final String TAG = "LEDColorFinderUtil";

    /**
     * Shared by every call and every thread: three slots, one per region index, refilled by each
     * findColors call.
     */
    private static ArrayList<Integer> colorList;

    public static final ArrayList<Integer> getColorList() {
        return colorList;
    }

    private static final class DominantColorThread extends Thread {

        private final int left;

        private final int top;

        private final int right;

        private final int bottom;

        private final int index;

        private final Bitmap image;

        private final JSONArray colors;

        public void run() {
            try {
                // Counts how often each packed pixel color occurs; both bounds are inclusive, so
                // left 200 to right 400 covers 201 columns.
                HashMap map = new HashMap();
                int x = this.left;
                int lastX = this.right;

                int y;
                // The explicit break on x == lastX ends the scan after the last column, and a
                // range with left greater than right counts nothing and leaves the map empty.
                if (x <= lastX) {
                    do {
                        y = this.top;

                        int lastY;
                        // a pixel outside the bitmap ends the scan of this column
                        try {
                            for (lastY = this.bottom; y <= lastY; ++y) {
                                final int pl = this.image.getPixel(x, y);
                                final Integer i = (Integer) map.get(pl);
                                if (i == null) {
                                    map.put(pl, 1);
                                } else {
                                    int t = i + 1;
                                    map.put(pl, t);
                                }
                            }
                        } catch (Exception e) {
                        }

                        if (x == lastX) {
                            break;
                        }

                        ++x;
                    } while (true);
                }

                // Keeps the entry with the strictly highest count, so on a tie the entry met first
                // in the HashMap's unspecified iteration order wins; an empty map leaves maxColor
                // null.
                Entry maxColor = null;

                Entry e;
                for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); maxColor = e) {
                    e = (Entry) iterator.next();

                    if (maxColor == null || ((Number) e.getValue()).intValue() > ((Number) maxColor.getValue()).intValue()) {
                        e = e;
                    } else {
                        e = maxColor;
                    }
                }
                if (maxColor != null) {
                    final int c = (Integer) maxColor.getKey();
                    Integer previous;
                    // With a palette the slot gets the nearest palette color, and an empty palette
                    // yields 765 from setLiveColorPalette.
                    if (this.colors != null) {
                        previous = ColorPatternBuilder.getColorList().set(this.index, setLiveColorPalette(c, colors));
                        // set returns the slot's old value, which is the boxed 0 that findColors
                        // put there, so previous is non-null and run returns before the zero
                        // fallback below.
                        if (previous == null) {
                            previous = ColorPatternBuilder.getColorList().set(this.index, c);
                        }
                    } else {
                        previous = ColorPatternBuilder.getColorList().set(this.index, c);
                    }
                    if (previous != null) {
                        return;
                    }
                }
                // Reached only when no pixel was counted, for example when the whole rectangle
                // lies outside the bitmap.
                ColorPatternBuilder.getColorList().set(this.index, 0);
            } catch (JSONException exception) {
                throw rethrow(exception);
            }
        }

        // Rethrows a checked exception from run() without wrapping it.
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        // Picks the configured color closest to the given one; 765 when no colors are configured.
        private int setLiveColorPalette(final int color, final JSONArray colors) throws JSONException {
            // Splits the packed int into 0 to 255 channels, ignoring alpha.
            int r = color >> 16 & 255;
            int g = color >> 8 & 255;
            int b = color & 255;

            int detectedColor = 765;
            int targetColorDifference = 10000;
            int currentRunIndex = 0;
            while (currentRunIndex < colors.length()) {
                final JSONObject currentTargetColorJSONData = colors.getJSONObject(currentRunIndex);
                int red = currentTargetColorJSONData.getInt("r");
                int green = currentTargetColorJSONData.getInt("g");
                int blue = currentTargetColorJSONData.getInt("b");
                // Example: a most used color of (200,10,10) against {r:255,g:0,b:0} gives
                // 55+10+10=75 and against {r:0,g:0,b:255} gives 200+10+245=455, so red is picked.
                // With channels in 0 to 255 the sum is at most 765, under the starting 10000, so
                // the first entry is always accepted, and the <= lets a later entry at an equal
                // distance win.
                int newColorDifference = Math.abs(red - r)
                        + Math.abs(green - g)
                        + Math.abs(blue - b);;
                if (newColorDifference <= targetColorDifference) {
                    targetColorDifference = newColorDifference;
                    detectedColor = Color.rgb(red, green, blue);
                }
                currentRunIndex += 1;
            }

            // Prints the raw and the matched color of each region to standard output.
            String s0 = "COLOR: index=" + this.index + " most used" + " R= " + r + " G= " + g + " B= " + b + " \n";
            System.out.println(s0);

            String s1 = "COLOR: index=" + this.index + " Dominent" + " R= " + (detectedColor >> 16 & 255) + " G= " + (detectedColor >> 8 & 255) + " B= " + (detectedColor & 255) + " \n";
            System.out.println(s1);

            return detectedColor;
        }

        public DominantColorThread(int left, int top, int right, int bottom, int index, Bitmap image, JSONArray colors) {
            super();
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.index = index;
            this.image = image;
            this.colors = colors;
        }
    }

    public final ArrayList<Integer> findColors(Bitmap img, JSONObject ledSettings) throws InterruptedException, JSONException {
        Thread t1;
        Thread t2;
        Thread t3;
        ArrayList result;
        label1: {

            // The three zeros must be in place before the threads start, because each thread calls
            // set on its index, which throws on a list that is too short.
            colorList.clear();
            colorList.add(0);
            colorList.add(0);
            colorList.add(0);

            // A non-null ledSettings must contain "colors" and "type", or getJSONArray and
            // getString throw JSONException; a null one skips palette matching and returns the raw
            // colors.
            final JSONArray colors = ledSettings != null ? ledSettings.getJSONArray("colors") : null;

            // one thread per image region, each filling its own slot of colorList
            t1 = new DominantColorThread(200, 50, 400, 250, 0, img, colors);
            t2 = new DominantColorThread(200, 300, 400, 500, 1, img, colors);
            t3 = new DominantColorThread(200, 550, 400, 750, 2, img, colors);

            // All three threads start before any join, so the rectangles are scanned concurrently,
            // and join makes their writes to colorList visible before it is read below.
            t1.start();
            t2.start();
            t3.start();
            t1.join();
            t2.join();
            t3.join();

            String type = ledSettings != null ? ledSettings.getString("type") : null;
            if ("wave".equals(type)) {
                // Example for one color (200,100,0) with clipPercentage 20 and colorVariants 4:
                // rd=40, half the variants gives 2 steps, stepRed=|40-160|/2=60, so red rises 40,
                // 100 and then falls from 160 to 100. Each color adds 2*steps entries, 12 for
                // three colors, and colorVariants below 2 gives zero steps and an empty list.
                final int splitInto = ledSettings != null ? ledSettings.getInt("clipPercentage") : 0;
                final int variants = ledSettings != null ? ledSettings.getInt("colorVariants") : 0;

                final ArrayList list = new ArrayList();

                for (Integer singleColor : ColorPatternBuilder.getColorList()) {
                    final int[] rgb = AppUtils.instance.unpackRgb(singleColor);
                    float colorVariants = variants / (float) 2;
                    float rd = rgb[0] * splitInto / 100.F;
                    float gd = rgb[1] * splitInto / 100.F;
                    float bd = rgb[2] * splitInto / 100.F;
                    float ed = 0.0F;
                    float stepRed = Math.abs((ed + rd - (rgb[0] - rd)) / colorVariants);
                    float stepGreen = Math.abs((ed + gd - (rgb[1] - gd)) / colorVariants);
                    float stepBlue = Math.abs((ed + bd - (rgb[2] - bd)) / colorVariants);
                    float red = ed + rd;
                    float green = ed + gd;
                    float blue = ed + bd;
                    // Truncating the half means an odd count such as 5 gives 2 steps per ramp,
                    // while the step sizes are still divided by 2.5.
                    int steps = (int) colorVariants;

                    // rising ramp
                    for (int spread = 1; spread <= steps; spread++) {
                        final int color = AppUtils.instance.packRgb((int) red, (int) green, (int) blue);
                        list.add(color);
                        red += stepRed;
                        green += stepGreen;
                        blue += stepBlue;
                    }

                    // The falling ramp starts at the color minus its clipped part, mirroring the
                    // rising ramp's start at the clipped part.
                    red = rgb[0] - rd;
                    green = rgb[1] - gd;
                    blue = rgb[2] - bd;

                    // falling ramp
                    for (int spread = 1; spread <= steps; spread++) {
                        final int color = AppUtils.instance.packRgb((int) red, (int) green, (int) blue);
                        list.add(color);
                        red -= stepRed;
                        green -= stepGreen;
                        blue -= stepBlue;
                    }
                }

                result = list;
                break label1;
            }

            if ("always_on".equals(type)) {
                final ArrayList list = new ArrayList();

                // Each region color is repeated four times, giving 12 entries.
                for (Integer singleColor : ColorPatternBuilder.getColorList()) {
                    list.add(singleColor);
                    list.add(singleColor);
                    list.add(singleColor);
                    list.add(singleColor);
                }

                result = list;
                break label1;
            }

            // Any other or absent type returns the static colorList itself, which the next
            // findColors call clears and refills.
            result = ColorPatternBuilder.getColorList();
        }

        return result;
    }

    private ColorPatternBuilder() {
    }

    static {
        instance = new ColorPatternBuilder();
        colorList = new ArrayList();
    }
}
