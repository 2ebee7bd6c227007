/*
 * Shows a collapsible two-ring radial menu: an inner ring of brush entries loaded from a JSON
 * asset and an outer ring of color options for the selected entry, opened and closed by one
 * button. Construction waits for layout, then the helper callbacks place icon slots along arcs in
 * innerToolsLayout and outerToolsLayout and set ready. loadMenu retries every 100 ms until ready,
 * then binds models to slots in child order and starts the opening scale animation. Clicks update
 * the selected flags in menuItems and in the color options, refresh the selection marks and report
 * through SelectionCallback. The interactive flag is cleared at the start of every scale animation
 * and set again by the scale listeners, so clicks and toggles do nothing while an animation runs.
 */
package com.elsadex.instaxair.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.ui.binding.ArcMenuBinding;
import ui.helpers.AppUtils;
import ui.helpers.DialogHelper;
import ui.helpers.ViewVisibility;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import app.brush.BrushColorOptionModel;
import app.brush.BrushMenuModel;
import app.image.AppPreferences;

import com.elsadex.instaxbod.WeldevikApplication;
import com.elsadex.instaxminiLink.weldevikAir.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

public final class ArcMenu extends ConstraintLayout {
    public static final Companion Companion = new Companion();

    private ArcMenuBinding binding;
    /**
     * Angles are in degrees for ConstraintLayout circle positioning, and each ring spreads its
     * items evenly from its start to its end angle; the inner defaults 204 to 336 with 5 items
     * give 33 degree steps: 204, 237, 270, 303, 336.
     */
    private float innerStartAngle = 204.0f;
    private float innerEndAngle = 336.0f;
    private float outerStartAngle = 190.0f;
    private float outerEndAngle = 350.0f;
    private int innerItemCount = 5;
    private int outerItemCount = 10;
    /**
     * A size ratio scales a ring layout's measured width into the circle radius of its slots. An
     * offset ratio becomes each slot's width as a fraction of its parent, and the slot's height
     * follows from the 1:1 ratio.
     */
    private float innerSizeRatio = 0.71666f;
    private float outerSizeRatio = 0.81914f;
    private float innerOffsetRatio = 0.333f;
    private float outerOffsetRatio = 0.333f;
    /**
     * Set by ArcMenuOuterIconPlacer as outer slots are added; loadMenu will not bind items until
     * it is true.
     */
    private boolean ready;
    private SelectionCallback selectionCallback;
    /**
     * Parsed inner-ring entries, bound by index to the ConstraintLayout children of
     * innerToolsLayout. loadMenuJson appends to this list, so a retry must clear it first.
     */
    private ArrayList<BrushMenuModel> menuItems = new ArrayList<>();
    /**
     * Icon put on btnOpenClose when the menu closes: either the last clicked entry that has no
     * sub-menu, or the selected color option.
     */
    private int selectedIconRes = R.drawable.ico_palette_bubble;
    // True while only the open/close button is shown; the next toggle opens the menu.
    private boolean collapsed = true;
    /**
     * Records whether the last entry click opened the outer ring; toggleMenu reads it to decide
     * whether reopening shows that ring.
     */
    private boolean subMenuShown;
    /**
     * False from the start of any scale animation until its listener chain ends; every click
     * handler and toggleMenu return early while it is false.
     */
    private boolean interactive = true;

    /**
     * Reports the state after the last completed toggle, since collapsed flips only when a
     * toggle's animation reaches zero scale.
     */
    public final boolean isMenuCollapsed() {
        return collapsed;
    }

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        ArcMenuBinding inflate = ArcMenuBinding.inflate(LayoutInflater.from(context), this, true);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(LayoutInflater.from(context), this, true)");
        binding = inflate;
        // Each attribute's default equals the field's initializer, so an absent attribute leaves
        // that default in place; without attrs the styled lookup is skipped entirely.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcMenu, 0, 0);
            Intrinsics.checkNotNullExpressionValue(a, "context.obtainStyledAttr….styleable.ArcMenu, 0, 0)");
            innerStartAngle = a.getFloat(3, 204.0f);
            innerEndAngle = a.getFloat(0, 336.0f);
            outerStartAngle = a.getFloat(9, 190.0f);
            outerEndAngle = a.getFloat(6, 350.0f);
            innerItemCount = a.getInt(4, 5);
            outerItemCount = a.getInt(5, 10);
            innerSizeRatio = a.getFloat(2, 0.71666f);
            outerSizeRatio = a.getFloat(8, 0.81914f);
            innerOffsetRatio = a.getFloat(1, 0.333f);
            outerOffsetRatio = a.getFloat(7, 0.333f);
            a.recycle();
        }
        // Slot placement needs measured sizes, so it is deferred until layout; the empty
        // completion means nothing else runs after the slots are placed.
        setupInnerTools(ArcMenuEmptySetupCallback.INSTANCE);
    }

    /**
     * Shows the selection mark only on slots whose model is selected, pairing the n-th
     * ConstraintLayout child with menuItems[n] and skipping children of other types. It stops as
     * soon as the models run out, leaving any later slots untouched.
     */
    private final void refreshIconSelection() {
        ArcMenuBinding binding = this.binding;
        ConstraintLayout innerToolsLayout = binding.innerToolsLayout;
        Intrinsics.checkNotNullExpressionValue(innerToolsLayout, "innerToolsLayout");
        int count = innerToolsLayout.getChildCount();
        int searchIndex = 0;
        for (int i = 0; i < count; i++) {
            View view = innerToolsLayout.getChildAt(i);
            Intrinsics.checkNotNullExpressionValue(view, "getChildAt(index)");
            if (!(view instanceof ConstraintLayout)) {
                continue;
            }
            if (searchIndex >= menuItems.size()) {
                return;
            }
            BrushMenuModel model = menuItems.get(searchIndex);
            Intrinsics.checkNotNullExpressionValue(model, "menuListModel[index]");
            BrushMenuModel brushMenu = model;
            ImageView view2 = (ImageView) view.findViewById(R.id.menuIconSelected);
            ViewVisibility viewVisibility = ViewVisibility.instance;
            Intrinsics.checkNotNullExpressionValue(view2, "menuIconSelected");
            // Hiding before the check clears a mark left from an earlier selection.
            viewVisibility.makeInvisible(view2);
            if (brushMenu.isSelected()) {
                viewVisibility.makeVisible(view2);
            }
            searchIndex++;
        }
    }

    private final void startOpenAnimation() {
        ArcMenuBinding binding = this.binding;
        ConstraintLayout animationLayout = binding.animationLayout;
        // Pivot Y is mid-height, and pivot X lies half a button width past the layout's right
        // edge: with a 400 px layout and a 60 px button, pivotX is 430. Scaling therefore grows
        // from that point rather than from the layout's center.
        animationLayout.setPivotY(((float) animationLayout.getMeasuredHeight()) / 2.0f);
        ConstraintLayout constraintLayout = binding.animationLayout;
        constraintLayout.setPivotX(((float) constraintLayout.getMeasuredWidth()) + (((float) binding.btnOpenClose.getMeasuredWidth()) / 2.0f));
        binding.animationLayout.setScaleX(0.0f);
        binding.animationLayout.setScaleY(0.0f);
        AppUtils appUtils = AppUtils.instance;
        ConstraintLayout constraintLayout2 = binding.activeToolButtonLayout;
        Intrinsics.checkNotNullExpressionValue(constraintLayout2, "activeToolButtonLayout");
        ImageView imageView = binding.activeToolButtonLayoutBackground;
        Intrinsics.checkNotNullExpressionValue(imageView, "activeToolButtonLayoutBackground");
        appUtils.showViews(constraintLayout2, imageView);
        // restore is false, so the listener makes the menu interactive again as soon as scale 1 is
        // reached.
        animateViews(300, false, 1.0f, 1.0f, ArcMenuEmptyOpenCallback.INSTANCE);
    }

    /**
     * Disables btnOpenClose, starts the scale, and after duration posts runAfterAnimation to run
     * the completion. The completion is timed by the handler, not by the animator's end callback.
     * With restore true it therefore fires when the view reaches the target scale, before the 500
     * ms scale-back.
     */
    private final void animateViews(long duration, boolean restore, float scaleX, float scaleY, Function0<Unit> completion) {
        ArcMenuBinding binding = this.binding;
        binding.btnOpenClose.setEnabled(false);
        ConstraintLayout animationLayout = binding.animationLayout;
        Intrinsics.checkNotNullExpressionValue(animationLayout, "animationLayout");
        animateScale(animationLayout, scaleX, scaleY, duration, restore);
        new Handler(Looper.getMainLooper()).postDelayed(() -> runAfterAnimation(binding, completion), duration);
    }


    /**
     * Offers the guidance dialog only the first time a brush type is chosen, recording the fact in
     * preferences.
     */
    private final void saveMenuSelection(BrushMenuModel brushMenu) {
        boolean firstTimeDisplay;
        AppPreferences preferences = WeldevikApplication.Companion.getPreferences();
        firstTimeDisplay = preferences.isAirEffectGuideShown(brushMenu.getType());
        if (!firstTimeDisplay) {
            // Posting opens the dialog after the click handler returns. The flag is written at
            // once, so a second click before the dialog opens does not post another.
            new Handler(Looper.getMainLooper()).post(() -> showBrushDialog(this, brushMenu));
            preferences.markAirEffectGuideShown(brushMenu.getType());
        }
    }

    private static final void showBrushDialog(ArcMenu arcMenu, BrushMenuModel brushMenu) {
        Intrinsics.checkNotNullParameter(arcMenu, "this$0");
        Intrinsics.checkNotNullParameter(brushMenu, "$brushMenu");
        DialogHelper dialogHelper = DialogHelper.instance;
        Context context = arcMenu.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        dialogHelper.createGuidanceDialog(context, brushMenu).show();
    }

    /**
     * Starts the layout chain: ArcMenuInnerToolsLaidOut runs once innerToolsLayout is laid out and
     * places the inner slots. It then waits for outerToolsLayout, and ArcMenuOuterToolsLaidOut
     * places the outer slots before invoking function0.
     */
    private final void setupInnerTools(Function0<Unit> function0) {
        ArcMenuBinding binding = this.binding;
        ViewVisibility viewVisibility = ViewVisibility.instance;
        ConstraintLayout innerToolsLayout = binding.innerToolsLayout;
        Intrinsics.checkNotNullExpressionValue(innerToolsLayout, "innerToolsLayout");
        viewVisibility.whenLaidOut(innerToolsLayout, new ArcMenuInnerToolsLaidOut(binding, this, function0));
    }

    /**
     * Creates one slot on a ring: a ConstraintLayout inflated from item_arc_menu_icon, placed by
     * circle constraint around constraintId at radius sizeRadius and angle groupSize. Its width is
     * the fraction angleOffset of the parent, and ratioString sets its aspect. iconRes goes on
     * menuIconSelected as the selection mark; the entry's own icon is set later on menuIcon by the
     * populate methods.
     */
    final void addMenuIcon(ViewGroup viewGroup, float groupSize, int sizeRadius, float angleOffset, int constraintId, int iconRes, String ratioString) {
        int generateViewId = View.generateViewId();
        ConstraintLayout constraintLayout = new ConstraintLayout(getContext());
        constraintLayout.setId(generateViewId);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 0);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(0, 2, 0, 1);
        constraintSet.connect(0, 3, 0, 4);
        constraintSet.applyTo(constraintLayout);
        layoutParams.matchConstraintPercentWidth = angleOffset;
        layoutParams.dimensionRatio = ratioString;
        layoutParams.circleConstraint = constraintId;
        layoutParams.circleRadius = sizeRadius;
        layoutParams.circleAngle = groupSize;
        constraintLayout.setLayoutParams(layoutParams);
        LayoutInflater.from(getContext()).inflate(R.layout.item_arc_menu_icon, constraintLayout);
        ImageView imageView = (ImageView) constraintLayout.findViewById(R.id.menuIconSelected);
        imageView.setImageResource(iconRes);
        // requestLayout makes the parent run its constraints again so the new slot gets
        // positioned.
        viewGroup.addView(constraintLayout);
        viewGroup.requestLayout();
    }


    /**
     * Calls back once per item with evenly spaced angles, with the first and last forced to
     * exactly startAngle and endAngle so float rounding cannot move the ends. With the outer
     * defaults 190, 350 and 10 items, step is 160/9 ≈ 17.78, giving 190, 207.78, 225.56 … 332.22,
     * 350. With itemCount 1 only startAngle is emitted and the float step is never used; with 0
     * nothing is emitted.
     */
    private final void distributeAngles(float startAngle, float endAngle, int itemCount, Function1<Float, Unit> callback) {
        float difference = Math.abs(startAngle - endAngle);
        float step = difference / (itemCount - 1);
        for (int i = 0; i < itemCount; i++) {
            if (i == 0) {
                callback.invoke(startAngle);
            } else if (i == itemCount - 1) {
                callback.invoke(endAngle);
            } else {
                callback.invoke(startAngle + (i * step));
            }
        }
    }

    /**
     * Reports the index of the first selected color option, or 0 for an entry without sub-menus.
     * If the entry has options but none is selected, the callback is not called at all.
     */
    private final void findSelectedSubIndex(BrushMenuModel brushMenu, Function1<Integer, Unit> callback) {
        boolean hasSubMenus = brushMenu.isSubMenuAvailable();
        if (!hasSubMenus) {
            callback.invoke(Integer.valueOf(0));
        } else {
            ArrayList<BrushColorOptionModel> colorOptions = brushMenu.getBrushColorOptions();

            int counter = 0;
            for (BrushColorOptionModel colorOption : colorOptions) {
                if (colorOption.isSelected()) {
                    callback.invoke(Integer.valueOf(counter));
                    break;
                }
                counter++;
            }
        }
    }

    /**
     * Binds menuItems to inner slots in child order, setting each slot's menuIcon from the entry's
     * image and attaching a click handler that carries the slot's index. It stops at the shorter
     * of slot count and item count.
     */
    private final void populateInnerTools() {
        ArcMenuBinding binding = this.binding;
        ViewGroup innerToolsLayout = binding.innerToolsLayout;
        Intrinsics.checkNotNullExpressionValue(innerToolsLayout, "innerToolsLayout");
        int count = innerToolsLayout.getChildCount();
        int foundIndex = 0;
        for (int i = 0; i < count; i++) {
            View view = innerToolsLayout.getChildAt(i);
            Intrinsics.checkNotNullExpressionValue(view, "getChildAt(index)");
            if (!(view instanceof ConstraintLayout)) {
                continue;
            }
            if (foundIndex >= menuItems.size()) {
                return;
            }
            ImageView view2 = (ImageView) view.findViewById(R.id.menuIcon);
            BrushMenuModel model2 = menuItems.get(foundIndex);
            Intrinsics.checkNotNullExpressionValue(model2, "menuListModel[index]");
            BrushMenuModel brushMenu = model2;
            refreshIconSelection();
            AppUtils appUtils = AppUtils.instance;
            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            // Turns the entry's image string into the resource id used for the slot here and, for
            // entries without sub-menus, for the closed button icon on click.
            int icon = appUtils.getDrawableId(context, brushMenu.getMenuImage());
            view2.setImageResource(icon);
            AppUtils.instance.setFadeOnTouch(view2);
            // Copied into an effectively final local so the lambda captures this slot's index
            // rather than the loop counter.
            int clickedIndex = foundIndex;
            view2.setOnClickListener(clicked -> onMenuItemClicked(this, clickedIndex, brushMenu, binding, icon, clicked));
            foundIndex++;
        }
    }

    /**
     * Handles a tap on an inner entry and makes it the only selected one. It offers the first-use
     * guide, then shows and fills the outer ring when the entry has color options, or hides it
     * otherwise. Last it refreshes the marks and reports the selection.
     */
    private static final void onMenuItemClicked(ArcMenu arcMenu, int i, BrushMenuModel brushMenu, ArcMenuBinding viewBinding, int icon, View view) {
        Intrinsics.checkNotNullParameter(arcMenu, "this$0");
        Intrinsics.checkNotNullParameter(brushMenu, "$brushMenu");
        Intrinsics.checkNotNullParameter(viewBinding, "$this_with");
        if(!arcMenu.interactive) return;
        Iterator<BrushMenuModel> iterator = arcMenu.menuItems.iterator();
        while (iterator.hasNext()) {
            iterator.next().setSelected(false);
        }
        // Index i and brushMenu come from the same position in populateInnerTools, so they name
        // the same entry.
        arcMenu.menuItems.get(i).setSelected(true);
        arcMenu.saveMenuSelection(brushMenu);
        if (brushMenu.isSubMenuAvailable()) {
            AppUtils appUtils = AppUtils.instance;
            ImageView imageView = viewBinding.outerToolsLayoutBackground;
            Intrinsics.checkNotNullExpressionValue(imageView, "outerToolsLayoutBackground");
            ConstraintLayout constraintLayout = viewBinding.outerToolsLayout;
            Intrinsics.checkNotNullExpressionValue(constraintLayout, "outerToolsLayout");
            appUtils.showViews(imageView, constraintLayout);
            arcMenu.subMenuShown = true;
            arcMenu.populateSubMenu(brushMenu);
        } else {
            AppUtils appUtils = AppUtils.instance;
            ImageView imageView = viewBinding.outerToolsLayoutBackground;
            Intrinsics.checkNotNullExpressionValue(imageView, "outerToolsLayoutBackground");
            ConstraintLayout constraintLayout = viewBinding.outerToolsLayout;
            Intrinsics.checkNotNullExpressionValue(constraintLayout, "outerToolsLayout");
            appUtils.hideViews(imageView, constraintLayout);
            // Only entries without options set the closed icon here; for entries with options,
            // setSelectionForSubMenu takes it from the selected option.
            arcMenu.selectedIconRes = icon;
            arcMenu.subMenuShown = false;
        }
        arcMenu.refreshIconSelection();
        // Clicking an entry whose third color option is selected reports (entry, 2); an entry
        // without options reports (entry, 0).
        Function1<Integer, Unit> onSelectedIndex = selectedIndex -> {
            SelectionCallback selectionCallback = arcMenu.selectionCallback;
            if (selectionCallback != null) {
                selectionCallback.onItemSelected(brushMenu, selectedIndex);
            }
            return Unit.INSTANCE;
        };

        arcMenu.findSelectedSubIndex(brushMenu, onSelectedIndex);
    }


    /**
     * Reads the asset, parses its "menu" field as a JSON array and appends one BrushMenuModel per
     * element with its sub_menu options, marking an entry as having sub-menus when that list is
     * not empty. The callback runs once after the last element, or once with the partial list if
     * any parse step throws. If the asset text is null or the array is empty, the callback never
     * runs.
     */
    private final void loadMenuJson(String menuJsonPath, Function1<ArrayList<BrushMenuModel>, Unit> callback) {
        AppUtils appUtils = AppUtils.instance;
        Context context = getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        String assetFileAsString = appUtils.readAssetText(context, menuJsonPath);
        if (assetFileAsString != null) {
            try {
                JSONObject root = new JSONObject(assetFileAsString);
                // The value is read as a string and parsed again, so it may be stored either as an
                // array or as a string holding one.
                String menuString = root.getString("menu");
                JSONArray menuArray = new JSONArray(menuString);
                int length = menuArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject menuObject = menuArray.getJSONObject(i);
                    String menuType = menuObject.getString("type");
                    String menuImage = menuObject.getString("image");
                    boolean isSelected = menuObject.getBoolean("isSelected");
                    JSONArray subMenuArray = menuObject.getJSONArray("sub_menu");
                    ArrayList<BrushColorOptionModel> colorList = new ArrayList<>();
                    menuArray.length();
                    int subMenuLength = subMenuArray.length();
                    for (int j = 0; j < subMenuLength; j++) {
                        JSONObject subMenuObject = subMenuArray.getJSONObject(j);
                        String subMenuType = subMenuObject.getString("type");
                        String subMenuImage = subMenuObject.getString("image");
                        boolean subMenuSelected = subMenuObject.getBoolean("isSelected");
                        Intrinsics.checkNotNullExpressionValue(subMenuType, "subMenuType");
                        Intrinsics.checkNotNullExpressionValue(subMenuImage, "subMenuImage");
                        colorList.add(new BrushColorOptionModel(subMenuType, subMenuImage, subMenuSelected));
                    }
                    Intrinsics.checkNotNullExpressionValue(menuType, "menuType");
                    Intrinsics.checkNotNullExpressionValue(menuImage, "menuImage");
                    BrushMenuModel brushMenuModel = new BrushMenuModel(menuType, menuImage, isSelected, colorList.size() > 0, colorList);
                    menuItems.add(brushMenuModel);
                    if (i == menuArray.length() - 1) {
                        callback.invoke(this.menuItems);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ARC_MENU", String.valueOf(e.getMessage()));
                callback.invoke(this.menuItems);
            }
        }
    }

    /**
     * Refreshes the selection marks on outer slots. For a selected option it stores that option's
     * icon as selectedIconRes and, while collapsed, puts it on btnOpenClose at once. If several
     * options are selected, the last one in slot order wins.
     */
    private final void setSelectionForSubMenu(ArrayList<BrushColorOptionModel> brushColorOptionList) {
        ArcMenuBinding binding = this.binding;
        ViewGroup outerToolsLayout = binding.outerToolsLayout;
        Intrinsics.checkNotNullExpressionValue(outerToolsLayout, "outerToolsLayout");
        int count = outerToolsLayout.getChildCount();
        int index = 0;
        for (int i = 0; i < count; i++) {
            View view = outerToolsLayout.getChildAt(i);
            Intrinsics.checkNotNullExpressionValue(view, "getChildAt(index)");
            if (!(view instanceof ConstraintLayout)) {
                continue;
            }
            if (index >= brushColorOptionList.size()) {
                return;
            }
            BrushColorOptionModel brushColorOption = brushColorOptionList.get(index);
            Intrinsics.checkNotNullExpressionValue(brushColorOption, "brushColorOptionList[index]");
            BrushColorOptionModel brushColorOptionModel = brushColorOption;
            ImageView view2 = (ImageView) view.findViewById(R.id.menuIconSelected);
            AppUtils appUtils = AppUtils.instance;
            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            int icon = appUtils.getDrawableId(context, brushColorOptionModel.getMenuImage());
            ViewVisibility viewVisibility = ViewVisibility.instance;
            Intrinsics.checkNotNullExpressionValue(view2, "menuIconSelected");
            viewVisibility.makeInvisible(view2);
            if (brushColorOptionModel.isSelected()) {
                viewVisibility.makeVisible(view2);
                selectedIconRes = icon;
                if (collapsed) {
                    binding.btnOpenClose.setImageResource(icon);
                }
            }
            index++;
        }
    }

    /**
     * Binds an entry's color options to outer slots in child order, setting icons and click
     * handlers. Slots are matched to options the same way populateInnerTools matches them to
     * entries.
     */
    private final void populateSubMenu(BrushMenuModel brushMenuModel) {
        ArrayList<BrushColorOptionModel> brushColorOptionList = brushMenuModel.getBrushColorOptions();
        ArcMenuBinding viewBinding = binding;
        ViewGroup outerToolsLayout = viewBinding.outerToolsLayout;
        Intrinsics.checkNotNullExpressionValue(outerToolsLayout, "viewBinding.outerToolsLayout");
        int count = outerToolsLayout.getChildCount();
        int index = 0;
        for (int i = 0; i < count; i++) {
            View view = outerToolsLayout.getChildAt(i);
            Intrinsics.checkNotNullExpressionValue(view, "getChildAt(index)");
            if (!(view instanceof ConstraintLayout)) {
                continue;
            }
            if (index >= brushColorOptionList.size()) {
                return;
            }
            ImageView view2 = (ImageView) view.findViewById(R.id.menuIcon);
            BrushColorOptionModel brushColorOption = brushColorOptionList.get(index);
            Intrinsics.checkNotNullExpressionValue(brushColorOption, "subMenuList[index]");
            BrushColorOptionModel brushColorOptionModel = brushColorOption;
            // Called inside the loop, so the marks and selectedIconRes are refreshed from the
            // whole option list before the icons are set.
            setSelectionForSubMenu(brushColorOptionList);
            AppUtils appUtils = AppUtils.instance;
            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            view2.setImageResource(appUtils.getDrawableId(context, brushColorOptionModel.getMenuImage()));
            AppUtils.instance.setFadeOnTouch(view2);
            int clickedIndex = index;
            view2.setOnClickListener(clicked -> onSubMenuItemClicked(this, brushColorOptionList, clickedIndex, brushMenuModel, clicked));
            index++;
        }
    }

    /**
     * Makes option i the only selected one in the list this listener captured, refreshes the marks
     * and the closed icon, then reports (entry, i).
     */
    private static final void onSubMenuItemClicked(ArcMenu arcMenu, ArrayList<BrushColorOptionModel> arrayList, int i, BrushMenuModel brushMenuModel, View view) {
        Intrinsics.checkNotNullParameter(arcMenu, "this$0");
        Intrinsics.checkNotNullParameter(arrayList, "$subMenuList");
        Intrinsics.checkNotNullParameter(brushMenuModel, "$brushMenuModel");

        if(!arcMenu.interactive) return;

        Iterator<BrushColorOptionModel> it = arrayList.iterator();
        while (it.hasNext()) {
            it.next().setSelected(false);
        }
        arrayList.get(i).setSelected(true);
        arcMenu.setSelectionForSubMenu(arrayList);
        SelectionCallback selectionCallback = arcMenu.selectionCallback;
        if (selectionCallback != null) {
            selectionCallback.onItemSelected(brushMenuModel, i);
        }
    }

    /**
     * Clears interactive before starting. The listener captures the view's current scale so that a
     * restore can return to it; withLayer draws the view on a hardware layer while it animates.
     */
    private final void animateScale(View view, float scaleX, float scaleY, long duration, boolean restore) {
        this.interactive = false;
        view.animate().setDuration(duration).withLayer().setListener(new ArcMenuScaleListener(restore, view, view.getScaleX(), view.getScaleY(), this)).scaleX(scaleX).scaleY(scaleY);
    }

    /**
     * The button gets its toggle listener only once loadMenu has bound the items.
     */
    private final void setupOpenCloseButton() {
        ArcMenuBinding binding = this.binding;
        AppUtils appUtils = AppUtils.instance;
        ImageView imageView = binding.btnOpenClose;
        Intrinsics.checkNotNullExpressionValue(imageView, "btnOpenClose");
        appUtils.setFadeOnTouch(imageView);
        binding.btnOpenClose.setOnClickListener(view -> onOpenCloseClicked(this, view));
    }

    /**
     * Always a full toggle, because mask bit 0 forces closeOnly to false.
     */
    private static final void onOpenCloseClicked(ArcMenu arcMenu, View view) {
        if (!arcMenu.interactive) {
            return;
        }
        toggleMenuDefault(arcMenu, false, 1, null);
    }


    /**
     * Public entry point: loads the JSON asset at menuJsonPath and, once the slots exist, binds
     * the entries and fills the outer ring for the first selected entry. It then runs the opening
     * animation and wires the toggle button.
     */
    public final void loadMenu(String menuJsonPath, SelectionCallback selectionCallback) {
        Intrinsics.checkNotNullParameter(menuJsonPath, "menuJsonPath");
        Intrinsics.checkNotNullParameter(selectionCallback, "arcMenuSelectionCallback");
        loadMenuJson(menuJsonPath, items -> {
            // The icon slots are created asynchronously; retry until they exist.
            if (!ready) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // Clearing before the retry keeps the appended entries from doubling.
                    menuItems.clear();
                    loadMenu(menuJsonPath, selectionCallback);
                }, 100L);
                return Unit.INSTANCE;
            }
            this.selectionCallback = selectionCallback;
            populateInnerTools();
            BrushMenuModel selectedMenu = null;
            for (BrushMenuModel menuItem : menuItems) {
                if (menuItem.isSelected()) {
                    selectedMenu = menuItem;
                    break;
                }
            }
            // With no selected entry, the outer ring gets no icons or handlers.
            if (selectedMenu != null) {
                populateSubMenu(selectedMenu);
            }
            // collapsed is still true afterwards, so the first toggle takes the opening branch
            // below.
            startOpenAnimation();
            setupOpenCloseButton();
            return Unit.INSTANCE;
        });
    }

    /**
     * Shrinks the menu to zero over 300 ms, swaps which parts are visible while it is at zero, and
     * the listener then grows it back to its earlier scale over 500 ms. A toggle at 0 ms swaps
     * views at 300 ms, and interactive returns at about 800 ms. closeOnly makes the call a no-op
     * when already collapsed, and any call during an animation is ignored.
     */
    public final void toggleMenu(boolean closeOnly) {
        if (this.interactive) {
            if (closeOnly) {
                boolean alreadyCollapsed = this.collapsed;
                if (alreadyCollapsed) {
                    return;
                }
            }

            this.interactive = false;
            ArcMenuBinding viewBinding = binding;
            animateViews(300L, true, 0.0f, 0.0f, () -> {
                AppUtils appUtils = AppUtils.instance;
                // collapsed still holds the state before this toggle, so true means opening: the
                // outer ring is shown only if the last entry click showed it, and the button gets
                // the close icon.
                if (collapsed && subMenuShown) {
                    appUtils.showViews(viewBinding.arcMenu, viewBinding.activeToolButtonLayout,
                            viewBinding.activeToolButtonLayoutBackground, viewBinding.innerToolsLayout,
                            viewBinding.innerToolsLayoutBackground, viewBinding.outerToolsLayout,
                            viewBinding.outerToolsLayoutBackground);
                    viewBinding.btnOpenClose.setImageResource(R.drawable.ico_palette_close);
                } else if (collapsed && !subMenuShown) {
                    appUtils.showViews(viewBinding.arcMenu, viewBinding.activeToolButtonLayout,
                            viewBinding.activeToolButtonLayoutBackground, viewBinding.innerToolsLayout,
                            viewBinding.innerToolsLayoutBackground);
                    appUtils.hideViews(viewBinding.outerToolsLayout, viewBinding.outerToolsLayoutBackground);
                    viewBinding.btnOpenClose.setImageResource(R.drawable.ico_palette_close);
                } else {
                    appUtils.hideViews(viewBinding.innerToolsLayout, viewBinding.innerToolsLayoutBackground,
                            viewBinding.outerToolsLayout, viewBinding.outerToolsLayoutBackground);
                    appUtils.showViews(viewBinding.arcMenu, viewBinding.activeToolButtonLayout,
                            viewBinding.activeToolButtonLayoutBackground);
                    viewBinding.btnOpenClose.setImageResource(selectedIconRes);
                }
                // Flipped only in the completion, so for the first 300 ms collapsed still reports
                // the old state.
                collapsed = !collapsed;
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * The static bridges below give the package's helper classes access to private members; the
     * ring callbacks use distributeAnglesOf and the size, angle and count getters, while the icon
     * placer and scale listeners use setReady and setInteractive.
     */
    public static final void distributeAnglesOf(ArcMenu arcMenu, float startAngle, float endAngle, int itemCount, Function1<Float, Unit> callback) {
        arcMenu.distributeAngles(startAngle, endAngle, itemCount, callback);
    }


    public static final SelectionCallback getSelectionCallback(ArcMenu arcMenu) {
        return arcMenu.selectionCallback;
    }

    public static final float getInnerEndAngle(ArcMenu arcMenu) {
        return arcMenu.innerEndAngle;
    }

    public static final float getInnerOffsetRatio(ArcMenu arcMenu) {
        return arcMenu.innerOffsetRatio;
    }

    public static final float getInnerSizeRatio(ArcMenu arcMenu) {
        return arcMenu.innerSizeRatio;
    }

    public static final float getInnerStartAngle(ArcMenu arcMenu) {
        return arcMenu.innerStartAngle;
    }

    public static final int getInnerItemCount(ArcMenu arcMenu) {
        return arcMenu.innerItemCount;
    }

    public static final int getOuterItemCount(ArcMenu arcMenu) {
        return arcMenu.outerItemCount;
    }

    public static final float getOuterEndAngle(ArcMenu arcMenu) {
        return arcMenu.outerEndAngle;
    }

    public static final float getOuterOffsetRatio(ArcMenu arcMenu) {
        return arcMenu.outerOffsetRatio;
    }

    public static final float getOuterSizeRatio(ArcMenu arcMenu) {
        return arcMenu.outerSizeRatio;
    }

    public static final float getOuterStartAngle(ArcMenu arcMenu) {
        return arcMenu.outerStartAngle;
    }

    public static final void triggerPopulateInnerTools(ArcMenu arcMenu) {
        arcMenu.populateInnerTools();
    }

    public static final ArrayList menuItemsFrom(ArcMenu arcMenu) {
        return arcMenu.menuItems;
    }

    public static final void triggerPopulateSubMenu(ArcMenu arcMenu, BrushMenuModel brushMenuModel) {
        arcMenu.populateSubMenu(brushMenuModel);
    }

    public static final void setSelectionCallback(ArcMenu arcMenu, SelectionCallback selectionCallback) {
        arcMenu.selectionCallback = selectionCallback;
    }

    public static final void triggerSetupOpenClose(ArcMenu arcMenu) {
        arcMenu.setupOpenCloseButton();
    }

    public static final void setReady(ArcMenu arcMenu, boolean ready) {
        arcMenu.ready = ready;
    }

    public static final boolean isReady(ArcMenu arcMenu) {
        return arcMenu.ready;
    }

    public static final void triggerStartOpenAnimation(ArcMenu arcMenu) {
        arcMenu.startOpenAnimation();
    }



    public static final int selectedIconResFrom(ArcMenu arcMenu) {
        return arcMenu.selectedIconRes;
    }

    public static final boolean collapsedFrom(ArcMenu arcMenu) {
        return arcMenu.collapsed;
    }

    public static final void setCollapsed(ArcMenu arcMenu, boolean collapsed) {
        arcMenu.collapsed = collapsed;
    }

    public static final boolean subMenuShownFrom(ArcMenu arcMenu) {
        return arcMenu.subMenuShown;
    }

    public static final void setInteractive(ArcMenu arcMenu, boolean interactive) {
        arcMenu.interactive = interactive;
    }



    /**
     * Posted from animateViews: re-enables btnOpenClose and then runs the completion; clicks still
     * do nothing until the scale listeners set interactive again.
     */
    private static final void runAfterAnimation(ArcMenuBinding thisWith, Function0<Unit> function0) {
        Intrinsics.checkNotNullParameter(function0, "$completion");

        thisWith.btnOpenClose.setEnabled(true);

        function0.invoke();
    }

    // Bit 0 of the mask selects the default value (false) for closeOnly.
    public static void toggleMenuDefault(ArcMenu arcMenu, boolean closeOnly, int mask, Object marker) {
        if ((mask & 1) != 0) {
            closeOnly = false;
        }
        arcMenu.toggleMenu(closeOnly);
    }
    /**
     * Receives the chosen inner entry and a color-option index, which is 0 for entries without
     * options.
     */
    public interface SelectionCallback {
        void onItemSelected(BrushMenuModel brushMenuModel, int i);
    }
    public static final class Companion {
        private Companion() {
        }
    }
}
