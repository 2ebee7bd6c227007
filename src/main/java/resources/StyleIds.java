package resources;

import com.elsadex.instaxminiLink.R;

/** Style of the stamp maker's timed message (app.media2.DialogFactory). */
public abstract class StyleIds {
    public static final int dialogStyle = R.style.ZenvavelToastDialog;
}
