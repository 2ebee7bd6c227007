/*
 * Copies drawable resource ids into static fields, which other code reads instead of R.
 */
package app.resources;

import com.elsadex.instaxminiLink.R;

/**
 * Images of the party-print and editor views.
 */
public abstract class DrawableIds {
    /**
     * Each field holds the R.drawable id of exactly the same name, so a renamed drawable must also
     * be renamed on the right-hand side here.
     */
    public static final int BACKGROUND_IMAGE = R.drawable.BACKGROUND_IMAGE;
    public static final int BASE_IMAGE = R.drawable.BASE_IMAGE;
    public static final int DISABLE_ICON = R.drawable.DISABLE_ICON;
    public static final int ENABLE_ICON = R.drawable.ENABLE_ICON;
    public static final int backIcon = R.drawable.backIcon;
    public static final int bannerImage1 = R.drawable.bannerImage1;
    public static final int bannerImage2 = R.drawable.bannerImage2;
    public static final int bannerImage3 = R.drawable.bannerImage3;
    public static final int buttonIcon = R.drawable.buttonIcon;
    public static final int frameCorner = R.drawable.frameCorner;
    public static final int frameGlow = R.drawable.frameGlow;
    /**
     * Plain and Fun variants are separate drawables, so changing framePencil does not change
     * framePencilFun; loadingAnim and loadingAnimFun pair the same way.
     */
    public static final int framePencil = R.drawable.framePencil;
    public static final int framePencilFun = R.drawable.framePencilFun;
    public static final int frame_icon = R.drawable.frame_icon;
    public static final int leftArrow = R.drawable.leftArrow;
    public static final int loadingAnim = R.drawable.loadingAnim;
    public static final int loadingAnimFun = R.drawable.loadingAnimFun;
    public static final int rightArrow = R.drawable.rightArrow;
    public static final int topIcon = R.drawable.topIcon;
}
