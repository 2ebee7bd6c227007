/*
 * Static colour resource ids; each is an id to resolve through a Context or ContextCompat, not an
 * ARGB colour value itself.
 */
package res;

import com.elsadex.instaxminiLink.R;

/**
 * Colours of the sketch-to-stamp editor.
 */
public abstract class ColorResources {
    public static final int colorDefault = R.color.colorDefault;
    public static final int colorErase = R.color.colorErase;
    public static final int eraseBackground = R.color.eraseBackground;
    public static final int stampBackground = R.color.stampBackground;
}
