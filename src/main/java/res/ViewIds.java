/*
 * Static view id constants, listed in alphabetical order, for lookups such as findViewById. Each
 * is an R.id value and names a view only within the layout tree that is currently inflated, so the
 * same id can match views in several layouts, and a lookup gives null where the inflated layout
 * does not declare it.
 */
package res;

import com.elsadex.instaxminiLink.R;

/**
 * View ids of the sketch-to-stamp screens and the guidance screens.
 */
public abstract class ViewIds {
    /**
     * backBtn, btnBackCapture and btnBackEdit are three separate ids; a lookup for one never finds
     * a view tagged with another.
     */
    public static final int backBtn = R.id.backBtn;
    public static final int bottomNavigation = R.id.bottomNavigation;
    public static final int btnBackCapture = R.id.btnBackCapture;
    public static final int btnBackEdit = R.id.btnBackEdit;
    public static final int btnClose = R.id.btnClose;
    public static final int btnCompose = R.id.btnCompose;
    public static final int btnConfirm = R.id.btnConfirm;
    public static final int btnEditImageInCapture = R.id.btnEditImageInCapture;
    public static final int btnEditImageInEdit = R.id.btnEditImageInEdit;
    public static final int btnFinish = R.id.btnFinish;
    public static final int btnFlash = R.id.btnFlash;
    public static final int btnMyCollection = R.id.btnMyCollection;
    public static final int btnPickImage = R.id.btnPickImage;
    public static final int btnPickImageAuto = R.id.btnPickImageAuto;
    /**
     * btnRedo, btnRevert and btnUndo here and redoBtn, revertBtn and undoBtn further down are six
     * distinct ids, so code that toggles these buttons must use the id that the inflated layout
     * declares.
     */
    public static final int btnRedo = R.id.btnRedo;
    public static final int btnRevert = R.id.btnRevert;
    public static final int btnSaveIcon = R.id.btnSaveIcon;
    public static final int btnUndo = R.id.btnUndo;
    /**
     * cameraContainer, cameraPreview, cameraPreviewContainer and cameraPreviewFragment are four
     * separate ids; asking for one that the current layout lacks gives null, not a related view.
     */
    public static final int cameraContainer = R.id.cameraContainer;
    public static final int cameraPreview = R.id.cameraPreview;
    public static final int cameraPreviewContainer = R.id.cameraPreviewContainer;
    public static final int cameraPreviewFragment = R.id.cameraPreviewFragment;
    public static final int cancelButton = R.id.cancelButton;
    public static final int captureControlLayout = R.id.captureControlLayout;
    public static final int captureTopControlsParent = R.id.captureTopControlsParent;
    public static final int confirmButton = R.id.confirmButton;
    public static final int constraintLayout = R.id.constraintLayout;
    /**
     * cropImageView, cropView, cropViewStill and the two uCrop ids below are five different ids;
     * cropViewStill does not match a view tagged cropView.
     */
    public static final int cropImageView = R.id.cropImageView;
    public static final int cropView = R.id.cropView;
    public static final int cropViewStill = R.id.cropViewStill;
    public static final int editCaptureCtl = R.id.editCaptureCtl;
    public static final int editControlContainer = R.id.editControlContainer;
    public static final int editControlFrame = R.id.editControlFrame;
    public static final int guidanceAnimation = R.id.guidanceAnimation;
    public static final int header_ctl = R.id.header_ctl;
    public static final int iconEditButtons = R.id.iconEditButtons;
    public static final int iconEditCaptureControl = R.id.iconEditCaptureControl;
    public static final int iconEditControl = R.id.iconEditControl;
    public static final int loadingCircle = R.id.loadingCircle;
    /**
     * menuColor, menuDenoise, menuErase and menuTransform and the four nav ids below share the
     * same four names but are eight distinct ids; a menu id never matches a nav view.
     */
    public static final int menuColor = R.id.menuColor;
    public static final int menuDenoise = R.id.menuDenoise;
    public static final int menuErase = R.id.menuErase;
    public static final int menuTransform = R.id.menuTransform;
    public static final int navColor = R.id.navColor;
    public static final int navDenoise = R.id.navDenoise;
    public static final int navErase = R.id.navErase;
    public static final int navTransform = R.id.navTransform;
    public static final int proceedText = R.id.proceedText;
    public static final int redoBtn = R.id.redoBtn;
    public static final int revertBtn = R.id.revertBtn;
    public static final int rotateLeftButton = R.id.rotateLeftButton;
    public static final int rotateRightButton = R.id.rotateRightButton;
    public static final int saveBtn = R.id.saveBtn;
    public static final int stampEditCtl = R.id.stampEditCtl;
    public static final int stampEditview = R.id.stampEditview;
    public static final int stillImagePreviewContainer = R.id.stillImagePreviewContainer;
    public static final int stillImageView = R.id.stillImageView;
    public static final int takeStampCtl = R.id.takeStampCtl;
    /**
     * uCropView and ucropImageView differ only in letter case and part of their names, yet are
     * separate ids.
     */
    public static final int uCropView = R.id.uCropView;
    public static final int ucropImageView = R.id.ucropImageView;
    public static final int undoBtn = R.id.undoBtn;
    public static final int viewContainer = R.id.viewContainer;
    public static final int viewFrame = R.id.viewFrame;
}
