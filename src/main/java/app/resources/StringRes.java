/*
 * Collects string resource ids in static fields named after the resources without their prefix,
 * giving the party-print code short names. The class cannot be instantiated and only holds
 * constants. Several texts exist twice under differently written names, and each of those is its
 * own resource with its own text.
 */
package app.resources;

import com.elsadex.instaxminiLink.R;

/**
 * String ids of the party-print screens, by the names their code uses.
 */
public final class StringRes {
    /**
     * These two read se_-prefixed resources; every other field here reads a party_-prefixed one.
     */
    public static final int you = R.string.se_you;
    public static final int other = R.string.se_other;
    /**
     * From here on, each field name is the resource name with party_ removed; for example,
     * BUTTON_OK reads party_BUTTON_OK.
     */
    public static final int BUTTON_CANCEL = R.string.party_BUTTON_CANCEL;
    /**
     * Separate from buttonConnectAsChild further down, so the two can hold different texts, as can
     * BUTTON_CONNECT_AS_PARENT and buttonConnectAsParent.
     */
    public static final int BUTTON_CONNECT_AS_CHILD = R.string.party_BUTTON_CONNECT_AS_CHILD;
    public static final int BUTTON_CONNECT_AS_PARENT = R.string.party_BUTTON_CONNECT_AS_PARENT;
    public static final int BUTTON_OK = R.string.party_BUTTON_OK;
    public static final int BUTTON_START = R.string.party_BUTTON_START;
    public static final int CHILD_WITHDRAWAL = R.string.party_CHILD_WITHDRAWAL;
    public static final int COMFILM_CHILD_WITHDRAWAL = R.string.party_COMFILM_CHILD_WITHDRAWAL;
    /**
     * The _PREV variant is its own string, apart from COMFILM_CHILD_WITHDRAWAL; the same holds for
     * MSG_PARENT_WITHDRAWAL_PREV.
     */
    public static final int COMFILM_CHILD_WITHDRAWAL_PREV = R.string.party_COMFILM_CHILD_WITHDRAWAL_PREV;
    public static final int EDITVIEW_BUTTON_IMAGE_EDIT = R.string.party_EDITVIEW_BUTTON_IMAGE_EDIT;
    public static final int EDITVIEW_BUTTON_PRINT = R.string.party_EDITVIEW_BUTTON_PRINT;
    public static final int EDITVIEW_BUTTON_SEND = R.string.party_EDITVIEW_BUTTON_SEND;
    public static final int EDITVIEW_LABEL_FUN_MODE = R.string.party_EDITVIEW_LABEL_FUN_MODE;
    public static final int EDITVIEW_LABEL_PRINT_LINES = R.string.party_EDITVIEW_LABEL_PRINT_LINES;
    public static final int EDITVIEW_MSG_ONLY_PARENT = R.string.party_EDITVIEW_MSG_ONLY_PARENT;
    public static final int EDITVIEW_TOGGLE_LEFT = R.string.party_EDITVIEW_TOGGLE_LEFT;
    public static final int EDITVIEW_TOGGLE_RIGHT = R.string.party_EDITVIEW_TOGGLE_RIGHT;
    /**
     * msgBluetoothPowerOff below is a different resource, so changing one text leaves the other as
     * it was.
     */
    public static final int MSG_BLUETOOTH_POWER_OFF = R.string.party_MSG_BLUETOOTH_POWER_OFF;
    public static final int MSG_COMFILM_EDIT_DISCARD = R.string.party_MSG_COMFILM_EDIT_DISCARD;
    public static final int MSG_COMFILM_PARENT_WITHDRAWAL = R.string.party_MSG_COMFILM_PARENT_WITHDRAWAL;
    /**
     * MSG_CONNECT_FAIL and MSG_CONNECT_FAILED are two distinct resources, as are the ADDR-suffixed
     * variants that follow.
     */
    public static final int MSG_CONNECT_FAIL = R.string.party_MSG_CONNECT_FAIL;
    public static final int MSG_CONNECT_FAILED = R.string.party_MSG_CONNECT_FAILED;
    public static final int MSG_CONNECT_FAILED_ADDR07 = R.string.party_MSG_CONNECT_FAILED_ADDR07;
    public static final int MSG_CONNECT_FAILED_ADDR08 = R.string.party_MSG_CONNECT_FAILED_ADDR08;
    public static final int MSG_CONNECT_TIMEOUT = R.string.party_MSG_CONNECT_TIMEOUT;
    public static final int MSG_CONNECT_UNKNOWN = R.string.party_MSG_CONNECT_UNKNOWN;
    public static final int MSG_DISCONNECTED = R.string.party_MSG_DISCONNECTED;
    /**
     * MSG_ERROR_ADDR01 next is a separate resource from MSG_ERROR.
     */
    public static final int MSG_ERROR = R.string.party_MSG_ERROR;
    public static final int MSG_ERROR_ADDR01 = R.string.party_MSG_ERROR_ADDR01;
    public static final int MSG_NOT_SUPPORTED = R.string.party_MSG_NOT_SUPPORTED;
    /**
     * msgOffGps and msgOffTerminalGps below are separate resources from this one.
     */
    public static final int MSG_OFF_GPS = R.string.party_MSG_OFF_GPS;
    /**
     * The resource keeps the spelling STRAGE; its lower-case counterpart, msgOffStorage, is a
     * different resource.
     */
    public static final int MSG_OFF_STRAGE = R.string.party_MSG_OFF_STRAGE;
    public static final int MSG_OVER_CONNECT_NUM = R.string.party_MSG_OVER_CONNECT_NUM;
    public static final int MSG_PARENT_WITHDRAWAL = R.string.party_MSG_PARENT_WITHDRAWAL;
    public static final int MSG_PARENT_WITHDRAWAL_PREV = R.string.party_MSG_PARENT_WITHDRAWAL_PREV;
    public static final int MSG_PRINT_START_FOR_CHILD = R.string.party_MSG_PRINT_START_FOR_CHILD;
    public static final int MSG_PRINT_START_FOR_PARENT = R.string.party_MSG_PRINT_START_FOR_PARENT;
    public static final int MSG_SESSION_ERROR = R.string.party_MSG_SESSION_ERROR;
    public static final int MSG_WAITING = R.string.party_MSG_WAITING;
    /**
     * PARENT_WITHDRAWAL and CHILD_WITHDRAWAL read resources separate from the MSG_ and COMFILM_
     * withdrawal messages.
     */
    public static final int PARENT_WITHDRAWAL = R.string.party_PARENT_WITHDRAWAL;
    public static final int SELECTLAYOUTVIEW_PHOTOS = R.string.party_SELECTLAYOUTVIEW_PHOTOS;
    /**
     * Tab labels exist twice: these SELECTLAYOUTVIEW_ ones and TAB_LIST and TAB_SAMPLE below are
     * four separate resources.
     */
    public static final int SELECTLAYOUTVIEW_TAB_LIST = R.string.party_SELECTLAYOUTVIEW_TAB_LIST;
    public static final int SELECTLAYOUTVIEW_TAB_SAMPLE = R.string.party_SELECTLAYOUTVIEW_TAB_SAMPLE;
    public static final int TAB_LIST = R.string.party_TAB_LIST;
    public static final int TAB_SAMPLE = R.string.party_TAB_SAMPLE;
    public static final int TEXT_CONNECT_TITLE = R.string.party_TEXT_CONNECT_TITLE;
    public static final int TEXT_QR_HINT_FIRST = R.string.party_TEXT_QR_HINT_FIRST;
    public static final int TEXT_QR_HINT_SECOND = R.string.party_TEXT_QR_HINT_SECOND;
    public static final int TEXT_QR_HINT_TITLE = R.string.party_TEXT_QR_HINT_TITLE;
    public static final int TEXT_SELF_SUFFIX = R.string.party_TEXT_SELF_SUFFIX;
    public static final int TITLE_CONNECTED = R.string.party_TITLE_CONNECTED;
    public static final int TITLE_WAITING = R.string.party_TITLE_WAITING;
    /**
     * The camel-case and snake-case names below follow the same rule: party_ plus the field name.
     */
    public static final int assign_pictures = R.string.party_assign_pictures;
    public static final int buttonConnectAsChild = R.string.party_buttonConnectAsChild;
    public static final int buttonConnectAsParent = R.string.party_buttonConnectAsParent;
    public static final int commandErrorMessage = R.string.party_commandErrorMessage;
    public static final int connected = R.string.party_connected;
    /**
     * Pages and titles are both numbered 1 to 3.
     */
    public static final int descriptionPage1 = R.string.party_descriptionPage1;
    public static final int descriptionPage2 = R.string.party_descriptionPage2;
    public static final int descriptionPage3 = R.string.party_descriptionPage3;
    public static final int descriptionViewTitle1 = R.string.party_descriptionViewTitle1;
    public static final int descriptionViewTitle2 = R.string.party_descriptionViewTitle2;
    public static final int descriptionViewTitle3 = R.string.party_descriptionViewTitle3;
    public static final int disconnected = R.string.party_disconnected;
    public static final int guide_text = R.string.party_guide_text;
    public static final int msgBluetoothPowerOff = R.string.party_msgBluetoothPowerOff;
    /**
     * msgNotSupported and msgNotSupportedParent are separate from each other and from
     * MSG_NOT_SUPPORTED above.
     */
    public static final int msgNotSupported = R.string.party_msgNotSupported;
    public static final int msgNotSupportedParent = R.string.party_msgNotSupportedParent;
    public static final int msgOffGps = R.string.party_msgOffGps;
    public static final int msgOffStorage = R.string.party_msgOffStorage;
    public static final int msgOffTerminalGps = R.string.party_msgOffTerminalGps;
    public static final int scan_code = R.string.party_scan_code;

    /**
     * Private, so no instance can be made; this class is final, while DrawableIds and
     * LayoutResources are abstract.
     */
    private StringRes() {
    }
}
