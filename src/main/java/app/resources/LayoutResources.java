/*
 * Exposes layout resource ids as static fields, which screen code reads instead of R.
 */
package app.resources;

import com.elsadex.instaxminiLink.R;

/**
 * Layouts of the party-print screens.
 */
public abstract class LayoutResources {
    /**
     * Each field repeats its R.layout name exactly, whether upper-case, camel-case or underscored,
     * so a renamed layout needs its reference here renamed as well.
     */
    public static final int PARENT_CONNECT = R.layout.PARENT_CONNECT;
    public static final int PARENT_SELECT_LAYOUT = R.layout.PARENT_SELECT_LAYOUT;
    public static final int activityChildConnect = R.layout.activityChildConnect;
    public static final int activityChildEdit = R.layout.activityChildEdit;
    public static final int activityChildSelectLayout = R.layout.activityChildSelectLayout;
    public static final int activityDescription = R.layout.activityDescription;
    public static final int activityEditImage = R.layout.activityEditImage;
    public static final int activity_parent_edit = R.layout.activity_parent_edit;
    public static final int activity_select_role = R.layout.activity_select_role;
}
