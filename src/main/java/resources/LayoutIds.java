package resources;

import com.elsadex.instaxminiLink.R;

/** Layout of the stamp maker's timed message (app.media2.DialogFactory). */
public abstract class LayoutIds {
    public static final int toastLayout = R.layout.zenvavel_toast;
}
