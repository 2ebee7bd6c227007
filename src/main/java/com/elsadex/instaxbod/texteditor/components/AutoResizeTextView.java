/*
 * A text view that chooses the largest text size at which its current text fits the view's content
 * area, and applies that size to itself. refitText measures the usable area, then findFontSize
 * binary-searches whole pixel sizes between minTextSize and maximumTextSize, asking the inner
 * layout tester at each step whether the text fits. The search and the tester share contentWidth,
 * maxLines, the line spacing values, workPaint and measuredBounds. No fitting happens until
 * onSizeChanged has set hasSize; after that, changes to text, typeface, line limits or size reset
 * the bounds or refit.
 */
package com.elsadex.instaxbod.texteditor.components;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;

import androidx.emoji.widget.EmojiAppCompatTextView;

import java.util.LinkedHashMap;
import java.util.Map;

import app.image.AppUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AutoResizeTextView extends EmojiAppCompatTextView {
    /**
     * Holds the search routine; it has no state of its own.
     */
    public static final FontSizeSearch Companion = new FontSizeSearch(null);
    private static int maximumDefaultTextSize;
    private static int minimumDefaultTextSize;
    /**
     * Line limit the tester uses: -1 means no limit, and 1 selects the single-line measuring path.
     * Any other value rejects a size whose text wraps into more lines than this.
     */
    private int maxLines;
    /**
     * When true, findFontSize reuses a size found earlier for text of the same length.
     */
    private boolean useCache;
    private final FitTester fitTester;
    /**
     * Stays false until the first onSizeChanged, and refitText does nothing while it is false,
     * because the measured size is not yet known.
     */
    private boolean hasSize;
    private int defaultMaxLines;
    private int originalLayoutWidth;
    private int originalLayoutHeight;
    private float lineSpacingMultiplier;
    /**
     * Maps text length to fitted size. It is cleared in onSizeChanged and setTextSize, because the
     * stored sizes depend on the area and the bounds.
     */
    private SparseIntArray sizeCache;
    private RectF availableArea;
    /**
     * Wrap width for the tester's multi-line layouts; refitText sets it before each search.
     */
    private int contentWidth;
    private float maximumTextSize;
    private float minTextSize;
    private float lineSpacingExtra;
    /**
     * Scratch rectangle that the tester fills with the text's measured width and height.
     */
    private final RectF measuredBounds;
    private TextPaint workPaint;
    public Map viewCache;

    public static final class FontSizeSearch {
        public FontSizeSearch(DefaultConstructorMarker marker) {
            this();
        }

        private FontSizeSearch() {
        }

        // Binary search over text sizes; the tester returns a negative value when the text fits.
        private final int binarySearch(int minSize, int maxSize, FitTester sizeTester, RectF availableSpace) {
            // The upper bound is exclusive: with minSize 1 and maxSize 5, only sizes 1 to 4 are
            // tried. If minSize is not below maxSize, the loop is skipped and minSize is returned.
            int highSize = maxSize - 1;
            int bestSize = minSize;
            while (minSize <= highSize) {
                bestSize = (minSize + highSize) >>> 1;
                int midValCmp = sizeTester.testFit(bestSize, availableSpace);
                // On a fit, the lower bound moves past the midpoint and the old lower bound
                // becomes the best so far. Trace for sizes 1 to 4, where 3 fits and 4 does not:
                // mid 2 fits, so best is 1 and low is 3; mid 3 fits, so best is 3 and low is 4;
                // mid 4 fails, so high is 3 and best is 3; the loop ends and 3 is returned.
                if (midValCmp < 0) {
                    int nextMinSize = bestSize + 1;
                    bestSize = minSize;
                    minSize = nextMinSize;
                } else {
                    // A zero result stops the search with the midpoint as the answer; the tester
                    // here only returns -1 or 1.
                    if (midValCmp <= 0) {
                        break;
                    }
                    // The size is too large, so the upper bound shrinks and is taken as the best
                    // guess.
                    highSize = bestSize - 1;
                    bestSize = highSize;
                }
            }
            return bestSize;
        }
    }

    /**
     * Goes through the mask constructor with mask 4, so defStyle becomes 0 while attrs is kept.
     */
    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, null);
    }

    /**
     * Runs from the constructor before the later field assignments. Its refitText call returns at
     * once because hasSize is still false, so it never reaches the not-yet-assigned fitTester.
     */
    private final void initialize() {
        this.workPaint = new TextPaint(getPaint());
        this.maximumTextSize = maximumDefaultTextSize;
        this.availableArea = new RectF();
        this.sizeCache = new SparseIntArray();
        // Zero is turned into -1, the tester's value for no line limit.
        if (this.maxLines == 0) {
            this.maxLines = -1;
        }
        refitText();
    }

    /**
     * Lays the text out at a trial size with workPaint and reports -1 when it fits the given area
     * and 1 when it does not.
     */
    private final class LayoutFitTester implements FitTester {
        LayoutFitTester() {
        }

        @Override
        public int testFit(int testSize, RectF availableSPace) {
            Intrinsics.checkNotNullParameter(availableSPace, "availableSPace");
            int fitsResult = -1;
            try {
                AutoResizeTextView.this.workPaint.setTextSize(testSize);
                AutoResizeTextView.this.workPaint.setTypeface(AutoResizeTextView.this.getTypeface());
                int lineLimit = maxLines;
                int index = 0;
                // Single-line case: the height is one line's font spacing and the width is the
                // unwrapped text width.
                if (lineLimit == 1) {
                    AutoResizeTextView.this.measuredBounds.bottom = AutoResizeTextView.this.workPaint.getFontSpacing();
                    AutoResizeTextView.this.measuredBounds.right = AutoResizeTextView.this.workPaint.measureText(AutoResizeTextView.this.getText().toString());
                } else {
                    int sdkInt = Build.VERSION.SDK_INT;
                    // Multi-line case: the text wraps at contentWidth using the view's line
                    // spacing, so only the height and the widest line can overflow.
                    StaticLayout.Builder builder = StaticLayout.Builder.obtain(AutoResizeTextView.this.getText(), 0, AutoResizeTextView.this.getText().length(), AutoResizeTextView.this.workPaint, contentWidth)
                            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                            .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier).setIncludePad(true);
                    Intrinsics.checkNotNullExpressionValue(builder, "obtain(text, 0, text.len\u2026     .setIncludePad(true)");
                    // Fallback line spacing can only be set from API 28 on.
                    if (sdkInt >= 28) {
                        builder.setUseLineSpacingFromFallbacks(true);
                    }
                    StaticLayout layout = builder.build();
                    Intrinsics.checkNotNullExpressionValue(layout, "if (Build.VERSION.SDK_IN\u2026rue\n                    )");
                    // Too many wrapped lines counts as not fitting, even when the height would
                    // fit.
                    if (maxLines != -1 && layout.getLineCount() > maxLines) {
                        return 1;
                    }
                    AutoResizeTextView.this.measuredBounds.bottom = layout.getHeight();
                    int lineCount = layout.getLineCount();
                    int maxLineWidth = -1;
                    // The widest line gives the width; it is truncated to int when stored.
                    for (; index < lineCount; index++) {
                        if (maxLineWidth < layout.getLineWidth(index)) {
                            maxLineWidth = (int) layout.getLineWidth(index);
                        }
                    }
                    AutoResizeTextView.this.measuredBounds.right = maxLineWidth;
                }
                // Both rectangles sit at the origin, so contains compares only width and height.
                AutoResizeTextView.this.measuredBounds.offsetTo(0.0f, 0.0f);
                return !availableSPace.contains(AutoResizeTextView.this.measuredBounds) ? 1 : fitsResult;
            } catch (Exception exc) {
                exc.printStackTrace();
                return 1;
            }
        }
    }

    /**
     * The cache key is the text length, so two texts of equal length share one size. A stored 0
     * reads as not cached, which matches SparseIntArray's default for a missing key.
     */
    private final int findFontSize(int minimumTextSize, int maximumTextSize, FitTester fitTester, RectF availableSpace) {
        if (this.useCache) {
            int textLength = getText().toString().length();
            int cachedSize = this.sizeCache.get(textLength);
            if (cachedSize != 0) {
                return cachedSize;
            }
            int value = Companion.binarySearch(minimumTextSize, maximumTextSize, fitTester, availableSpace);
            this.sizeCache.put(textLength, value);
            return value;
        }
        return Companion.binarySearch(minimumTextSize, maximumTextSize, fitTester, availableSpace);
    }

    /**
     * Builds a layout of the current text at the given width and size, with the same settings the
     * tester uses. Here workPaint becomes the view's own paint, so the typeface and size set on it
     * also change the paint the view draws with.
     */
    public final StaticLayout buildLayout(int width, float textSize) {
        TextPaint paintCopy = getPaint();
        Intrinsics.checkNotNullExpressionValue(paintCopy, "this@AutoResizeTextView.paint");
        this.workPaint = paintCopy;
        paintCopy.setTypeface(getTypeface());
        this.workPaint.setTextSize(textSize);
        int sdkInt = Build.VERSION.SDK_INT;
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(getText(), 0, getText().length(), this.workPaint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(this.lineSpacingExtra, this.lineSpacingMultiplier).setIncludePad(true);
        Intrinsics.checkNotNullExpressionValue(builder, "obtain(text, 0, text.len\u2026     .setIncludePad(true)");
        if (sdkInt >= 28) {
            builder.setUseLineSpacingFromFallbacks(true);
        }
        StaticLayout layout = builder.build();
        Intrinsics.checkNotNullExpressionValue(layout, "{\n            val sb = S\u2026     sb.build()\n        }");
        return layout;
    }

    /**
     * Restores the default size bounds and refits; onTextChanged and setTypeface both go through
     * here.
     */
    public final void resetTextSizes() {
        setMinTextSize(minimumDefaultTextSize);
        setMaximumTextSize(maximumDefaultTextSize);
        refitText();
    }

    public final void setOriginalLayoutSize(int originalLayoutWidth, int originalLayoutHeight) {
        this.originalLayoutWidth = originalLayoutWidth;
        this.originalLayoutHeight = originalLayoutHeight;
    }

    /**
     * Unlike resetTextSizes, this does not refit. It also pins the minimum line count to the
     * current number of lines.
     */
    public final void resetSizesAndLines() {
        setMinTextSize(minimumDefaultTextSize);
        setMaximumTextSize(maximumDefaultTextSize);
        setMinLines(getLineCount());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Set before the refit below so that refitText no longer returns early. The cache is
        // cleared because its sizes were found for the old area.
        this.hasSize = true;
        this.sizeCache.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        // A layout pass with unchanged dimensions keeps the current size.
        if (w != oldw || h != oldh) {
            refitText();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        Intrinsics.checkNotNullParameter(text, "text");
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Every text edit restores the default bounds and searches again.
        resetTextSizes();
    }

    @Override
    public void setLineSpacing(float add, float multi) {
        super.setLineSpacing(add, multi);
        // Kept for the layouts that the tester and buildLayout build.
        this.lineSpacingMultiplier = multi;
        this.lineSpacingExtra = add;
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        // The new line count becomes the tester's line limit.
        this.maxLines = lines;
        refitText();
    }

    @Override
    public void setMaxLines(int maxLines) {
        // Zero stands for the default of 100 lines set in the constructor.
        if (maxLines == 0) {
            maxLines = this.defaultMaxLines;
        }
        this.maxLines = maxLines;
        super.setMaxLines(maxLines);
        refitText();
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        this.maxLines = 1;
        refitText();
    }

    @Override
    public void setTextSize(float size) {
        // The size passed in is not applied. Instead the maximum returns to the default and a
        // fresh search picks the size.
        this.maximumTextSize = maximumDefaultTextSize;
        this.sizeCache.clear();
        refitText();
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        resetTextSizes();
    }

    private interface FitTester {
        int testFit(int size, RectF availableSPace);
    }

    public final void refitText() {
        if (!this.hasSize) {
            return;
        }
        this.workPaint = new TextPaint(getPaint());
        // Sizes are searched as whole pixels, so fractional bounds are truncated.
        int minTextSizeInt = (int) this.minTextSize;
        int maxVerticalSize = (getMeasuredHeight() - getCompoundPaddingBottom()) - getCompoundPaddingTop();
        // The usable width is the measured width minus the compound paddings and a further 10dp
        // margin. The height is the measured height minus the compound paddings.
        int width = ((getMeasuredWidth() - getCompoundPaddingLeft()) - getCompoundPaddingRight()) - AppUtils.INSTANCE.dpToPx(10.0f);
        this.contentWidth = width;
        RectF fittedSpace = this.availableArea;
        fittedSpace.right = width;
        fittedSpace.bottom = maxVerticalSize;
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size found is applied in pixels, the same
        // unit the tester set on workPaint.
        super.setTextSize(0, findFontSize(minTextSizeInt, (int) this.maximumTextSize, this.fitTester, fittedSpace));
    }

    @Override
    public int getMaxLines() {
        // Returns the stored limit, where -1 means no limit.
        return this.maxLines;
    }

    public final float getMaximumDefaultTextSize() {
        return maximumDefaultTextSize;
    }

    public final float getMinTextSize() {
        return this.minTextSize;
    }

    public final float getMinimumDefaultTextSize() {
        return minimumDefaultTextSize;
    }

    public final int getOriginalLayoutHeight() {
        return this.originalLayoutHeight;
    }

    public final int getOriginalLayoutWidth() {
        return this.originalLayoutWidth;
    }

    public final float getMaximumTextSize() {
        return this.maximumTextSize;
    }

    public final void setMaximumTextSize(float f) {
        this.maximumTextSize = f;
    }

    public final void setMinTextSize(float f) {
        this.minTextSize = f;
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        // Leaving single-line mode drops the line limit entirely by storing -1.
        this.maxLines = singleLine ? 1 : -1;
        refitText();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.viewCache = new LinkedHashMap<>();
        initialize();
        // Assigned after initialize(), so these values replace the ones it set.
        this.measuredBounds = new RectF();
        this.availableArea = new RectF();
        this.sizeCache = new SparseIntArray();
        this.workPaint = new TextPaint();
        this.lineSpacingMultiplier = 1.0f;
        // The minimum starts at 1dp converted to pixels, while the maximum keeps the default that
        // initialize assigned.
        this.minTextSize = AppUtils.INSTANCE.dpToPx(1.0f);
        this.defaultMaxLines = 100;
        this.fitTester = new LayoutFitTester();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask replaces attrs with null and bit 4 replaces defStyle with 0; the marker is
        // ignored.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
    }

    static {
        // The defaults are stored as whole pixels converted from 600dp and 1dp.
        AppUtils appUtils = AppUtils.INSTANCE;
        maximumDefaultTextSize = appUtils.dpToPx(600.0f);
        minimumDefaultTextSize = appUtils.dpToPx(1.0f);
    }
}
