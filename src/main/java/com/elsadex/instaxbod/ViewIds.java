/*
 * Exposes the start-up screens' view ids from the app's R class as constants in this package: the
 * understood button, agree checkbox and its text, the list and the splash image.
 */
package com.elsadex.instaxbod;

import com.elsadex.instaxminiLink.R;

/**
 * View ids of the first start-up screens.
 */
public abstract class ViewIds {
    public static final int btnUnderstood = R.id.btnUnderstood;
    public static final int cbAgree = R.id.cbAgree;
    public static final int recyclerview = R.id.recyclerview;
    public static final int splashImage = R.id.splashImage;
    public static final int txtAgree = R.id.txtAgree;
}
