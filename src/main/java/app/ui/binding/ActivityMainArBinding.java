/*
 * Binds the views of the activity_main_ar layout to typed, final fields, so calling code can reach
 * each camera control, label, progress bar and spacer without doing its own lookups. Control
 * enters in one of two ways. inflate builds the view tree from the layout resource, optionally
 * adds it to a parent, and then calls bind. bind can also be called directly on a tree that
 * already exists. bind looks up all 45 required IDs in one fixed order and throws at the first one
 * that comes back null; only when every lookup succeeds does it call the private constructor. The
 * object holds no state besides these references and the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.elsadex.instaxair.components.ArcMenu;
import com.elsadex.instaxair.components.CustomToggleButton;
import com.elsadex.instaxminiLink.weldevikAir.R;

import views.ViewFinder;

/**
 * Holds one reference for each view the layout must contain. Because the constructor is private,
 * instances only come from bind, and bind constructs only after every lookup returned non-null. So
 * every public field of an instance returned by inflate or bind is non-null.
 */
public final class ActivityMainArBinding {
    /**
     * The root of the bound tree, typed ConstraintLayout because bind casts the view it was given
     * to that class. It is private and handed out through getRoot.
     */
    private final ConstraintLayout rootView;
    /**
     * Each public field is final and set once in the constructor, so callers can read fields
     * directly for as long as the tree lives. If a view is later swapped out of the hierarchy, the
     * field still points at the old view.
     */
    public final ArcMenu arcMenu;
    public final ConstraintLayout arcMenuContainer;
    /**
     * Nothing in this class attaches listeners, sets images or changes state on any of these
     * buttons; it only hands out references for other code to configure.
     */
    public final ImageView btnCamFlash;
    public final ImageView btnCamSwitch;
    public final ImageView btnCamera;
    public final ImageView btnHelpWeldevikAir;
    public final ImageView btnMirror;
    /**
     * Typed as the custom toggle component so callers get its own API without a cast. bind casts
     * to it, so a view of another class under this ID fails with a ClassCastException instead of
     * the missing-view exception.
     */
    public final CustomToggleButton btnPrinterPhoneToggle;
    public final ImageView btnReset;
    public final CustomToggleButton btnStillMovieToggle;
    public final ImageView btnTimer;
    /**
     * Fields typed as plain View, like this one and the space entries below, are looked up without
     * a cast. The layout may therefore use any widget class for them, and bind fails only if the
     * ID is absent.
     */
    public final View cameraButtonTop;
    public final ConstraintLayout cameraControls;
    public final ConstraintLayout cameraEditOptionsLayout;
    /**
     * The only RelativeLayout in the binding; its lookup casts to that class, so the layout must
     * keep it as a RelativeLayout or a subclass.
     */
    public final RelativeLayout canvasContainer;
    public final ImageView imgTimer;
    public final View previewArea;
    public final ConstraintLayout previewContainer;
    /**
     * The two Guideline fields are required like any other view: a layout without either guideline
     * ID makes bind throw, just as a missing button would.
     */
    public final Guideline previewContainerBottom;
    public final Guideline previewContainerTop;
    /**
     * Typed as the CameraX PreviewView so callers can hand it to a camera preview use case
     * directly. A view of another class under this ID throws ClassCastException in bind.
     */
    public final PreviewView previewView;
    public final ConstraintLayout progressBarLayout;
    /**
     * Two separate ProgressBar references, each required on its own; bind checks
     * progressBarVideoRecord first and progressBarVideoRecordInitialSetUp second.
     */
    public final ProgressBar progressBarVideoRecord;
    public final ProgressBar progressBarVideoRecordInitialSetUp;
    public final View resetButtonBottom;
    public final View spaceBetweenToggleButtons;
    public final View spaceBtnBottom;
    public final View spaceBtnCamSwitchLeft;
    public final View spaceBtnTimerRight;
    public final View spaceCaptureBtnLeft;
    public final View spaceCaptureBtnRight;
    public final View spaceProgressBarTop;
    public final View spaceResetButtonLeft;
    public final View spaceResetIconBottom;
    public final View spaceTextViewTop;
    /**
     * Filled from R.id.status_and_device_bar, the one lookup whose resource name differs from the
     * field name. A search for the field name in the layout XML will not find it.
     */
    public final View statusAndDeviceBar;
    /**
     * The text fields are plain TextView references; bind sets no text on any of them, so whatever
     * the layout declares is what they show until other code changes it.
     */
    public final TextView txtCurrentProgress;
    public final TextView txtDarkImageWarningMessage;
    public final TextView txtLabelCamSwitch;
    public final TextView txtLabelFlash;
    public final TextView txtLabelMirror;
    public final TextView txtLabelPrinterPhoneToggle;
    public final TextView txtLabelReset;
    public final TextView txtLabelStillMovieToggle;
    public final TextView txtLabelTimer;

    /**
     * Only bind calls this, after checking that every argument is non-null; the constructor itself
     * checks nothing and just stores references. A view added to the layout needs three matching
     * edits: a field, a parameter here in the matching position, and a lookup with its null check
     * in bind.
     */
    private ActivityMainArBinding(ConstraintLayout rootView, ArcMenu arcMenu,
                                  ConstraintLayout arcMenuContainer, ImageView btnCamFlash,
                                  ImageView btnCamSwitch, ImageView btnCamera,
                                  ImageView btnHelpWeldevikAir, ImageView btnMirror,
                                  CustomToggleButton btnPrinterPhoneToggle, ImageView btnReset,
                                  CustomToggleButton btnStillMovieToggle, ImageView btnTimer,
                                  View cameraButtonTop, ConstraintLayout cameraControls,
                                  ConstraintLayout cameraEditOptionsLayout,
                                  RelativeLayout canvasContainer, ImageView imgTimer,
                                  View previewArea, ConstraintLayout previewContainer,
                                  Guideline previewContainerBottom, Guideline previewContainerTop,
                                  PreviewView previewView, ConstraintLayout progressBarLayout,
                                  ProgressBar progressBarVideoRecord,
                                  ProgressBar progressBarVideoRecordInitialSetUp,
                                  View resetButtonBottom, View spaceBetweenToggleButtons,
                                  View spaceBtnBottom, View spaceBtnCamSwitchLeft,
                                  View spaceBtnTimerRight, View spaceCaptureBtnLeft,
                                  View spaceCaptureBtnRight, View spaceProgressBarTop,
                                  View spaceResetButtonLeft, View spaceResetIconBottom,
                                  View spaceTextViewTop, View statusAndDeviceBar,
                                  TextView txtCurrentProgress, TextView txtDarkImageWarningMessage,
                                  TextView txtLabelCamSwitch, TextView txtLabelFlash,
                                  TextView txtLabelMirror, TextView txtLabelPrinterPhoneToggle,
                                  TextView txtLabelReset, TextView txtLabelStillMovieToggle,
                                  TextView txtLabelTimer) {
        // Each assignment copies a parameter into the field of the same name. bind passes
        // arguments by position and most spacer parameters share the type View, so swapping two of
        // them in either list would still compile but bind the wrong views.
        this.rootView = rootView;
        this.arcMenu = arcMenu;
        this.arcMenuContainer = arcMenuContainer;
        this.btnCamFlash = btnCamFlash;
        this.btnCamSwitch = btnCamSwitch;
        this.btnCamera = btnCamera;
        this.btnHelpWeldevikAir = btnHelpWeldevikAir;
        this.btnMirror = btnMirror;
        this.btnPrinterPhoneToggle = btnPrinterPhoneToggle;
        this.btnReset = btnReset;
        this.btnStillMovieToggle = btnStillMovieToggle;
        this.btnTimer = btnTimer;
        this.cameraButtonTop = cameraButtonTop;
        this.cameraControls = cameraControls;
        this.cameraEditOptionsLayout = cameraEditOptionsLayout;
        this.canvasContainer = canvasContainer;
        this.imgTimer = imgTimer;
        this.previewArea = previewArea;
        this.previewContainer = previewContainer;
        this.previewContainerBottom = previewContainerBottom;
        this.previewContainerTop = previewContainerTop;
        this.previewView = previewView;
        this.progressBarLayout = progressBarLayout;
        this.progressBarVideoRecord = progressBarVideoRecord;
        this.progressBarVideoRecordInitialSetUp = progressBarVideoRecordInitialSetUp;
        this.resetButtonBottom = resetButtonBottom;
        this.spaceBetweenToggleButtons = spaceBetweenToggleButtons;
        this.spaceBtnBottom = spaceBtnBottom;
        this.spaceBtnCamSwitchLeft = spaceBtnCamSwitchLeft;
        this.spaceBtnTimerRight = spaceBtnTimerRight;
        this.spaceCaptureBtnLeft = spaceCaptureBtnLeft;
        this.spaceCaptureBtnRight = spaceCaptureBtnRight;
        this.spaceProgressBarTop = spaceProgressBarTop;
        this.spaceResetButtonLeft = spaceResetButtonLeft;
        this.spaceResetIconBottom = spaceResetIconBottom;
        this.spaceTextViewTop = spaceTextViewTop;
        this.statusAndDeviceBar = statusAndDeviceBar;
        this.txtCurrentProgress = txtCurrentProgress;
        this.txtDarkImageWarningMessage = txtDarkImageWarningMessage;
        this.txtLabelCamSwitch = txtLabelCamSwitch;
        this.txtLabelFlash = txtLabelFlash;
        this.txtLabelMirror = txtLabelMirror;
        this.txtLabelPrinterPhoneToggle = txtLabelPrinterPhoneToggle;
        this.txtLabelReset = txtLabelReset;
        this.txtLabelStillMovieToggle = txtLabelStillMovieToggle;
        // After the last assignment the object is complete; no method in this class writes these
        // fields again.
        this.txtLabelTimer = txtLabelTimer;
    }

    /**
     * Returns the same object that inflate created or that was given to bind, as a
     * ConstraintLayout. This is the view to install as content or to add to a container.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Overload with no parent: the layout is inflated standalone and attached nowhere. This suits
     * setting the root as an activity's content view, where no parent exists yet.
     */
    public static ActivityMainArBinding inflate(LayoutInflater inflater) {
        // Passing null together with attachToParent false keeps this path away from
        // parent.addView, which would fail on a null parent.
        return inflate(inflater, null, false);
    }

    /**
     * Builds the tree from R.layout.activity_main_ar and then binds it. When attachToParent is
     * true, parent must be non-null, or the addView call throws a NullPointerException.
     */
    public static ActivityMainArBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false, even when the caller wants attaching.
        // LayoutInflater still uses parent, if non-null, to build layout params from the root's
        // layout attributes. With false it also returns the inflated root rather than the parent,
        // and the inflated root is what bind needs.
        View root = inflater.inflate(R.layout.activity_main_ar, parent, false);
        // Attaching by hand after inflation places the view in parent just as attaching during
        // inflation would, while keeping root pointing at the inflated view.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after attaching. If bind throws because a view is missing, the inflated root
        // has already been added to parent.
        return bind(root);
    }

    /**
     * Accepts a tree inflated elsewhere; rootView must be a ConstraintLayout. The cast to
     * ConstraintLayout happens only in the final constructor call, after every lookup has passed.
     */
    public static ActivityMainArBinding bind(View rootView) {
        // id is reassigned before each lookup. When a lookup fails and control falls out of the
        // nested ifs, id still holds the ID that failed, and the throw at the end reads it.
        int id = R.id.arcMenu;
        // Lookups run in a fixed order, from arcMenu first to txtLabelTimer last. Each cast is
        // applied directly to the lookup result, so a found view of the wrong class throws
        // ClassCastException right here, while a null result passes the cast and is caught by the
        // check below.
        ArcMenu arcMenu = (ArcMenu) ViewFinder.findChildViewById(rootView, id);
        // Each if opens the next level only on success. On null, all the remaining levels are
        // skipped and execution falls through to the throw. So the first missing ID in this order
        // is the one reported, even if later IDs are missing too.
        if (arcMenu != null) {
            id = R.id.arcMenuContainer;
            // Worked example: if arcMenu is found but arcMenuContainer is not, id holds
            // R.id.arcMenuContainer when the throw runs, and the message ends with its resource
            // name in the package:id/arcMenuContainer form.
            ConstraintLayout arcMenuContainer = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
            if (arcMenuContainer != null) {
                id = R.id.btnCamFlash;
                ImageView btnCamFlash = (ImageView) ViewFinder.findChildViewById(rootView, id);
                if (btnCamFlash != null) {
                    id = R.id.btnCamSwitch;
                    // Example of the ordering rule: if both btnCamSwitch and btnTimer are absent,
                    // the exception names only btnCamSwitch, because its check comes first and
                    // stops the chain.
                    ImageView btnCamSwitch = (ImageView) ViewFinder.findChildViewById(rootView, id);
                    if (btnCamSwitch != null) {
                        id = R.id.btnCamera;
                        ImageView btnCamera = (ImageView) ViewFinder.findChildViewById(rootView, id);
                        if (btnCamera != null) {
                            id = R.id.btnHelpWeldevikAir;
                            ImageView btnHelpWeldevikAir = (ImageView) ViewFinder.findChildViewById(rootView, id);
                            if (btnHelpWeldevikAir != null) {
                                id = R.id.btnMirror;
                                ImageView btnMirror = (ImageView) ViewFinder.findChildViewById(rootView, id);
                                if (btnMirror != null) {
                                    id = R.id.btnPrinterPhoneToggle;
                                    // The first of the two CustomToggleButton casts. A plain view
                                    // with this ID fails here with ClassCastException, so the
                                    // missing-view message never appears for it.
                                    CustomToggleButton btnPrinterPhoneToggle = (CustomToggleButton) ViewFinder.findChildViewById(rootView, id);
                                    if (btnPrinterPhoneToggle != null) {
                                        id = R.id.btnReset;
                                        ImageView btnReset = (ImageView) ViewFinder.findChildViewById(rootView, id);
                                        if (btnReset != null) {
                                            id = R.id.btnStillMovieToggle;
                                            // Same cast and rule as the printer-phone toggle
                                            // above; both toggles must be present and of the
                                            // custom class.
                                            CustomToggleButton btnStillMovieToggle = (CustomToggleButton) ViewFinder.findChildViewById(rootView, id);
                                            if (btnStillMovieToggle != null) {
                                                id = R.id.btnTimer;
                                                ImageView btnTimer = (ImageView) ViewFinder.findChildViewById(rootView, id);
                                                if (btnTimer != null) {
                                                    id = R.id.cameraButtonTop;
                                                    // No cast here: cameraButtonTop stays a View, so any
                                                    // widget class in the layout is accepted and only
                                                    // absence makes bind fail.
                                                    View cameraButtonTop = ViewFinder.findChildViewById(rootView, id);
                                                    if (cameraButtonTop != null) {
                                                        id = R.id.cameraControls;
                                                        // Each ConstraintLayout lookup, including
                                                        // cameraControls and cameraEditOptionsLayout,
                                                        // requires that exact class or a subclass at that
                                                        // ID.
                                                        ConstraintLayout cameraControls = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
                                                        if (cameraControls != null) {
                                                            id = R.id.cameraEditOptionsLayout;
                                                            ConstraintLayout cameraEditOptionsLayout = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
                                                            if (cameraEditOptionsLayout != null) {
                                                                id = R.id.canvasContainer;
                                                                RelativeLayout canvasContainer = (RelativeLayout) ViewFinder.findChildViewById(rootView, id);
                                                                if (canvasContainer != null) {
                                                                    id = R.id.imgTimer;
                                                                    ImageView imgTimer = (ImageView) ViewFinder.findChildViewById(rootView, id);
                                                                    if (imgTimer != null) {
                                                                        id = R.id.previewArea;
                                                                        // Another uncast View lookup; previewArea only has
                                                                        // to exist.
                                                                        View previewArea = ViewFinder.findChildViewById(rootView, id);
                                                                        if (previewArea != null) {
                                                                            id = R.id.previewContainer;
                                                                            ConstraintLayout previewContainer = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
                                                                            if (previewContainer != null) {
                                                                                id = R.id.previewContainerBottom;
                                                                                // Guidelines are views in the tree and are found by
                                                                                // the same lookup as visible widgets; both
                                                                                // previewContainerBottom and previewContainerTop
                                                                                // must exist.
                                                                                Guideline previewContainerBottom = (Guideline) ViewFinder.findChildViewById(rootView, id);
                                                                                if (previewContainerBottom != null) {
                                                                                    id = R.id.previewContainerTop;
                                                                                    Guideline previewContainerTop = (Guideline) ViewFinder.findChildViewById(rootView, id);
                                                                                    if (previewContainerTop != null) {
                                                                                        id = R.id.previewView;
                                                                                        // The cast requires a CameraX PreviewView at this
                                                                                        // ID; it is checked after both guidelines, so a
                                                                                        // missing guideline is reported before any problem
                                                                                        // with the preview.
                                                                                        PreviewView previewView = (PreviewView) ViewFinder.findChildViewById(rootView, id);
                                                                                        if (previewView != null) {
                                                                                            id = R.id.progressBarLayout;
                                                                                            // progressBarLayout is a ConstraintLayout container,
                                                                                            // checked before either progress bar inside the
                                                                                            // chain's order.
                                                                                            ConstraintLayout progressBarLayout = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
                                                                                            if (progressBarLayout != null) {
                                                                                                id = R.id.progressBarVideoRecord;
                                                                                                ProgressBar progressBarVideoRecord = (ProgressBar) ViewFinder.findChildViewById(rootView, id);
                                                                                                if (progressBarVideoRecord != null) {
                                                                                                    id = R.id.progressBarVideoRecordInitialSetUp;
                                                                                                    // The two progress bars are required independently;
                                                                                                    // a layout with only one of them fails on whichever
                                                                                                    // one is absent.
                                                                                                    ProgressBar progressBarVideoRecordInitialSetUp = (ProgressBar) ViewFinder.findChildViewById(rootView, id);
                                                                                                    if (progressBarVideoRecordInitialSetUp != null) {
                                                                                                        id = R.id.resetButtonBottom;
                                                                                                        View resetButtonBottom = ViewFinder.findChildViewById(rootView, id);
                                                                                                        if (resetButtonBottom != null) {
                                                                                                            id = R.id.spaceBetweenToggleButtons;
                                                                                                            // From here through spaceTextViewTop, every spacer
                                                                                                            // lookup is an uncast View with the same null rule.
                                                                                                            // Removing a spacer from the layout while keeping
                                                                                                            // its lookup here makes every bind throw, so the
                                                                                                            // lookup, the constructor parameter and the field
                                                                                                            // must go together.
                                                                                                            View spaceBetweenToggleButtons = ViewFinder.findChildViewById(rootView, id);
                                                                                                            if (spaceBetweenToggleButtons != null) {
                                                                                                                id = R.id.spaceBtnBottom;
                                                                                                                View spaceBtnBottom = ViewFinder.findChildViewById(rootView, id);
                                                                                                                if (spaceBtnBottom != null) {
                                                                                                                    id = R.id.spaceBtnCamSwitchLeft;
                                                                                                                    View spaceBtnCamSwitchLeft = ViewFinder.findChildViewById(rootView, id);
                                                                                                                    if (spaceBtnCamSwitchLeft != null) {
                                                                                                                        id = R.id.spaceBtnTimerRight;
                                                                                                                        View spaceBtnTimerRight = ViewFinder.findChildViewById(rootView, id);
                                                                                                                        if (spaceBtnTimerRight != null) {
                                                                                                                            id = R.id.spaceCaptureBtnLeft;
                                                                                                                            View spaceCaptureBtnLeft = ViewFinder.findChildViewById(rootView, id);
                                                                                                                            if (spaceCaptureBtnLeft != null) {
                                                                                                                                id = R.id.spaceCaptureBtnRight;
                                                                                                                                View spaceCaptureBtnRight = ViewFinder.findChildViewById(rootView, id);
                                                                                                                                if (spaceCaptureBtnRight != null) {
                                                                                                                                    id = R.id.spaceProgressBarTop;
                                                                                                                                    View spaceProgressBarTop = ViewFinder.findChildViewById(rootView, id);
                                                                                                                                    if (spaceProgressBarTop != null) {
                                                                                                                                        id = R.id.spaceResetButtonLeft;
                                                                                                                                        // Spacer lookups such as spaceResetButtonLeft are
                                                                                                                                        // required even though nothing in this class reads
                                                                                                                                        // them after construction.
                                                                                                                                        View spaceResetButtonLeft = ViewFinder.findChildViewById(rootView, id);
                                                                                                                                        if (spaceResetButtonLeft != null) {
                                                                                                                                            id = R.id.spaceResetIconBottom;
                                                                                                                                            View spaceResetIconBottom = ViewFinder.findChildViewById(rootView, id);
                                                                                                                                            if (spaceResetIconBottom != null) {
                                                                                                                                                id = R.id.spaceTextViewTop;
                                                                                                                                                View spaceTextViewTop = ViewFinder.findChildViewById(rootView, id);
                                                                                                                                                if (spaceTextViewTop != null) {
                                                                                                                                                    // This resource name uses underscores, unlike every
                                                                                                                                                    // other ID in bind, so a failure at this step names
                                                                                                                                                    // status_and_device_bar rather than
                                                                                                                                                    // statusAndDeviceBar.
                                                                                                                                                    id = R.id.status_and_device_bar;
                                                                                                                                                    View statusAndDeviceBar = ViewFinder.findChildViewById(rootView, id);
                                                                                                                                                    if (statusAndDeviceBar != null) {
                                                                                                                                                        id = R.id.txtCurrentProgress;
                                                                                                                                                        // The remaining lookups are TextViews; each cast
                                                                                                                                                        // accepts TextView or any subclass of it.
                                                                                                                                                        TextView txtCurrentProgress = (TextView) ViewFinder.findChildViewById(rootView, id);
                                                                                                                                                        if (txtCurrentProgress != null) {
                                                                                                                                                            id = R.id.txtDarkImageWarningMessage;
                                                                                                                                                            TextView txtDarkImageWarningMessage = (TextView) ViewFinder.findChildViewById(rootView, id);
                                                                                                                                                            if (txtDarkImageWarningMessage != null) {
                                                                                                                                                                id = R.id.txtLabelCamSwitch;
                                                                                                                                                                TextView txtLabelCamSwitch = (TextView) ViewFinder.findChildViewById(rootView, id);
                                                                                                                                                                if (txtLabelCamSwitch != null) {
                                                                                                                                                                    id = R.id.txtLabelFlash;
                                                                                                                                                                    // Checked in field order: txtLabelCamSwitch before
                                                                                                                                                                    // txtLabelFlash, then txtLabelMirror, so a layout
                                                                                                                                                                    // missing all three labels is reported as missing
                                                                                                                                                                    // txtLabelCamSwitch.
                                                                                                                                                                    TextView txtLabelFlash = (TextView) ViewFinder.findChildViewById(rootView, id);
                                                                                                                                                                    if (txtLabelFlash != null) {
                                                                                                                                                                        id = R.id.txtLabelMirror;
                                                                                                                                                                        TextView txtLabelMirror = (TextView) ViewFinder.findChildViewById(rootView, id);
                                                                                                                                                                        if (txtLabelMirror != null) {
                                                                                                                                                                            id = R.id.txtLabelPrinterPhoneToggle;
                                                                                                                                                                            TextView txtLabelPrinterPhoneToggle = (TextView) ViewFinder.findChildViewById(rootView, id);
                                                                                                                                                                            if (txtLabelPrinterPhoneToggle != null) {
                                                                                                                                                                                id = R.id.txtLabelReset;
                                                                                                                                                                                TextView txtLabelReset = (TextView) ViewFinder.findChildViewById(rootView, id);
                                                                                                                                                                                if (txtLabelReset != null) {
                                                                                                                                                                                    id = R.id.txtLabelStillMovieToggle;
                                                                                                                                                                                    TextView txtLabelStillMovieToggle = (TextView) ViewFinder.findChildViewById(rootView, id);
                                                                                                                                                                                    if (txtLabelStillMovieToggle != null) {
                                                                                                                                                                                        // Last lookup; reaching the if body below means all
                                                                                                                                                                                        // 45 views were found.
                                                                                                                                                                                        id = R.id.txtLabelTimer;
                                                                                                                                                                                        TextView txtLabelTimer = (TextView) ViewFinder.findChildViewById(rootView, id);
                                                                                                                                                                                        if (txtLabelTimer != null) {
                                                                                                                                                                                            // rootView is cast only here, so a root of another
                                                                                                                                                                                            // class that contains every ID throws
                                                                                                                                                                                            // ClassCastException, while a root missing an ID
                                                                                                                                                                                            // throws the NullPointerException first. Arguments
                                                                                                                                                                                            // are passed in constructor order, one for each
                                                                                                                                                                                            // lookup.
                                                                                                                                                                                            return new ActivityMainArBinding((ConstraintLayout) rootView, arcMenu,
                                                                                                                                                                                                    arcMenuContainer, btnCamFlash, btnCamSwitch, btnCamera,
                                                                                                                                                                                                    btnHelpWeldevikAir, btnMirror, btnPrinterPhoneToggle, btnReset,
                                                                                                                                                                                                    btnStillMovieToggle, btnTimer, cameraButtonTop, cameraControls,
                                                                                                                                                                                                    cameraEditOptionsLayout, canvasContainer, imgTimer, previewArea,
                                                                                                                                                                                                    previewContainer, previewContainerBottom, previewContainerTop,
                                                                                                                                                                                                    previewView, progressBarLayout, progressBarVideoRecord,
                                                                                                                                                                                                    progressBarVideoRecordInitialSetUp, resetButtonBottom,
                                                                                                                                                                                                    spaceBetweenToggleButtons, spaceBtnBottom, spaceBtnCamSwitchLeft,
                                                                                                                                                                                                    spaceBtnTimerRight, spaceCaptureBtnLeft, spaceCaptureBtnRight,
                                                                                                                                                                                                    spaceProgressBarTop, spaceResetButtonLeft, spaceResetIconBottom,
                                                                                                                                                                                                    spaceTextViewTop, statusAndDeviceBar, txtCurrentProgress,
                                                                                                                                                                                                    txtDarkImageWarningMessage, txtLabelCamSwitch, txtLabelFlash,
                                                                                                                                                                                                    txtLabelMirror, txtLabelPrinterPhoneToggle, txtLabelReset,
                                                                                                                                                                                                    txtLabelStillMovieToggle, txtLabelTimer);
                                                                                                                                                                                        }
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; id then names that lookup. getResourceName
        // turns the int into its package:type/entry name for the message. The exception type is
        // NullPointerException, so a layout mismatch surfaces as that type to any caller.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
