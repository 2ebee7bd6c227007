/*
 * Static string resource ids: each is an int, not the text, and must be resolved through a Context
 * or Resources before it can be shown.
 */
package res;

import com.elsadex.instaxminiLink.R;

/**
 * String resources of the sketch-to-stamp screens.
 */
public abstract class StringIds {
    /**
     * cancel and ok are separate resources from fgDlgCancel and fgDlgDelete, so the two sets can
     * show different texts.
     */
    public static final int cancel = R.string.cancel;
    public static final int fgDeleteFromCollectionMsg = R.string.fgDeleteFromCollectionMsg;
    public static final int fgDeleteWarningMsg = R.string.fgDeleteWarningMsg;
    public static final int fgDlgCancel = R.string.fgDlgCancel;
    public static final int fgDlgDelete = R.string.fgDlgDelete;
    public static final int fgIconSaveSuccess = R.string.fgIconSaveSuccess;
    public static final int fgImgPickerCancel = R.string.fgImgPickerCancel;
    public static final int fgMaxIconReached = R.string.fgMaxIconReached;
    public static final int invalidImageMessage = R.string.invalidImageMessage;
    public static final int ok = R.string.ok;
    public static final int revert_message = R.string.revert_message;
    public static final int revert_title = R.string.revert_title;
}
