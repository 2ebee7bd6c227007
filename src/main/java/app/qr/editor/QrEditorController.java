/*
 * Drives a QR colour-editing panel: a horizontal, circularly scrolling list of six colour swatches
 * that sits above a bottom menu holding a confirm button. Tapping a swatch stores its position in
 * selectedIndex and passes the resolved colour to the QrCodeController. setEditMode slides the
 * panel up above the bottom menu. Calling it again with the same active mode, or pressing confirm,
 * slides the panel back down and re-attaches the editor's edit listener. Confirm clicks are
 * debounced through lastClickTime, and the constructor must resolve recyclerView before
 * setupRecyclerView runs.
 */
package app.qr.editor;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.AppUtils;
import app.image.ViewExtensions;
import app.text.ColorListModel;
import app.textedit.menu.ConfirmDialog;

import com.elsadex.instaxbod.components.HorizontalCircularScrollManager;
import com.elsadex.instaxminiLink.R;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class QrEditorController {
    private final Context context;
    private final ViewGroup bottomMenuLayout;
    private final ViewGroup qrEditOptionsLayout;
    /**
     * Receives Boolean.TRUE after the confirm button hides the panel, and Boolean.FALSE for any
     * other view routed through onViewClicked.
     */
    private final Function1 confirmBtnClickCallback;
    private QrCodeController qrEditor;
    /**
     * NONE while the panel is hidden; setEditMode sets the active mode and hideEditOptions resets
     * it to NONE.
     */
    private EditMode editMode;
    private final RecyclerView recyclerView;
    /**
     * Position of the chosen swatch in the six-item list, starting at 0; it seeds both the
     * adapter's highlight and the first scroll target.
     */
    private int selectedIndex;
    /**
     * Elapsed-realtime milliseconds of the last accepted click; it starts at 0, so the first click
     * passes once the clock is past 200 ms.
     */
    private long lastClickTime;


    public QrEditorController(
        Context context,
        QrCodeController qrEditor,
        ViewGroup bottomMenuLayout,
        ViewGroup qrEditOptionsLayout,
        Function1 confirmBtnClickCallback) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(qrEditor, "qrEditor");
        Intrinsics.checkNotNullParameter(bottomMenuLayout, "bottomMenuLayout");
        Intrinsics.checkNotNullParameter(qrEditOptionsLayout, "qrEditOptionsLayout");
        Intrinsics.checkNotNullParameter(confirmBtnClickCallback, "confirmBtnClickCallback");
        this.context = context;
        this.qrEditor = qrEditor;
        this.bottomMenuLayout = bottomMenuLayout;
        this.qrEditOptionsLayout = qrEditOptionsLayout;
        this.confirmBtnClickCallback = confirmBtnClickCallback;
        // Must be assigned before setupRecyclerView runs below, since that method configures this
        // view.
        this.recyclerView = qrEditOptionsLayout.findViewById(R.id.qrEditRecycleView);
        this.editMode = EditMode.NONE;
        // findBottomMenuView casts the found view to ViewGroup, so the confirm button must be a
        // ViewGroup in the layout or this throws ClassCastException.
        this.findBottomMenuView(R.id.btnQREditConfirm).setOnClickListener((v) -> handleClick(this, v));
        this.setupRecyclerView();
    }

    private static void handleClick(QrEditorController self, View v) {
        if (self.isClickAllowed()) {
            Intrinsics.checkNotNullExpressionValue(v, "it");
            self.onViewClicked(v);
        }
    }

    // Ignores clicks that come within 200 ms of the last accepted one.
    private boolean isClickAllowed() {
        final long currentTime = SystemClock.elapsedRealtime();
        // Example: an accepted click at 1000 ms followed by one at 1150 ms gives 150 < 200, so the
        // second is ignored and lastClickTime stays 1000; a click at 1250 ms is then accepted.
        if (currentTime - this.lastClickTime < 200L) {
            return false;
        } else {
            this.lastClickTime = SystemClock.elapsedRealtime();
            return true;
        }
    }

    /**
     * ColorItemCallback turns item taps into selectionCallback calls, and setSelected marks the
     * starting swatch before the list is shown.
     */
    private ConfirmDialog createAdapter(ArrayList listItems, int selectedIndex, Function2 selectionCallback) {
        ConfirmDialog adapter = new ConfirmDialog(listItems, R.layout.item_color_select_qr_editor, new ColorItemCallback(selectionCallback, listItems, this));
        adapter.setSelected(selectedIndex);
        return adapter;
    }

    private HorizontalCircularScrollManager createLayoutManager() {
        final AppUtils app = AppUtils.instance;
        final int spaceInPx = app.dpToPx(64.0F);
        return new HorizontalCircularScrollManager(
            this.context, 8388613, 0, (int) app.getScaledDimension(), spaceInPx, true);
    }

    private ConfirmDialog createColorAdapter() {
        final ArrayList items = createColorItems();
        // Two-argument Kotlin function object: invoke unboxes the position and colour, hands them
        // to onSelected and returns Unit as Kotlin callers expect.
        final class SelectionListener extends Lambda implements Function2 {

            public final void onSelected(int position, Integer color) {
                // The position is recorded even when no colour came through, so selectedIndex
                // follows the highlight either way.
                selectedIndex = position;
                if (color != null) {
                    QrEditorController.this.getQrEditor(QrEditorController.this).notifyQrCodeChanged(color);
                }
            }

            SelectionListener() {
                super(2);
            }

            @Override
            public Object invoke(Object o, Object o2) {
                onSelected(((Number) (o)).intValue(), (Integer) (o2));
                return Unit.INSTANCE;
            }
        }
        final ConfirmDialog adapter = createAdapter(items, selectedIndex, new SelectionListener());
        return adapter;
    }

    /**
     * Each swatch pairs the drawable shown in the list with a colour resource that is resolved
     * against the context only when tapped.
     */
    private ArrayList createColorItems() {
        return CollectionsKt.arrayListOf(new ColorListModel[]{
            new ColorListModel(R.drawable.item_color_qr_001, R.color.qr_color_1),
            new ColorListModel(R.drawable.item_color_qr_002, R.color.qr_color_2),
            new ColorListModel(R.drawable.item_color_qr_003, R.color.qr_color_3),
            new ColorListModel(R.drawable.item_color_qr_004, R.color.qr_color_4),
            new ColorListModel(R.drawable.item_color_qr_005, R.color.qr_color_5),
            new ColorListModel(R.drawable.item_color_qr_006, R.color.qr_color_6)
        });
    }

    private void onViewClicked(View v) {
        // Confirm hides the panel first and then reports TRUE; any other view id reports FALSE and
        // leaves the panel where it is.
        if (v.getId() == R.id.btnQREditConfirm) {
            hideEditOptions();
            confirmBtnClickCallback.invoke(Boolean.TRUE);
        } else {
            confirmBtnClickCallback.invoke(Boolean.FALSE);
        }
    }

    private void setupRecyclerView() {
        this.recyclerView.setLayoutManager(createLayoutManager());
        this.recyclerView.setAdapter(createColorAdapter());
        // Posting defers the scroll until the view has been attached and laid out, when there are
        // item positions to scroll to.
        this.recyclerView.post(() -> scrollToSelected(this));

        // A 24 dp left inset with clipping to padding turned off indents the first swatch while
        // items can still draw into the inset as they scroll.
        this.recyclerView.setPadding(
            AppUtils.instance.dpToPx(24.0F),
            0, 0, 0);
        this.recyclerView.setClipToPadding(false);
    }

    private static void scrollToSelected(QrEditorController self) {
        self.recyclerView.smoothScrollToPosition(self.selectedIndex);
    }

    /**
     * Raises the panel so it sits 8 dp above the bottom menu; for example, a 150 px menu with 8 dp
     * = 24 px at 3x density gives translationY -174.
     */
    private void moveEditOptions(boolean shouldAnimate) {
        int marginInPx = AppUtils.instance.dpToPx(8.0F);
        if (shouldAnimate) {
            qrEditOptionsLayout.animate().translationY(-(float) bottomMenuLayout.getHeight() - marginInPx);
        } else {
            qrEditOptionsLayout.setTranslationY(-(float) bottomMenuLayout.getHeight() - marginInPx);
        }
    }

    public final void setEditMode(EditMode newEditMode) {
        Intrinsics.checkNotNullParameter(newEditMode, "newEditMode");
        // Asking again for the mode that is already active closes the panel; any other request,
        // including NONE while already NONE, shows the list and raises the panel.
        if (this.editMode != EditMode.NONE && newEditMode == this.editMode) {
            this.hideEditOptions();
        } else {
            this.editMode = newEditMode;
            final ViewExtensions ext = ViewExtensions.INSTANCE;
            RecyclerView recycler = this.recyclerView;
            Intrinsics.checkNotNullExpressionValue(recycler, "qrEditRecyclerView");
            ext.show(recycler);
            this.moveEditOptions(true);
        }
    }

    public final void hideEditOptions() {
        this.editMode = EditMode.NONE;
        // Moves the panel down by the bottom menu height plus 20 dp, e.g. 150 px + 60 px = 210 px
        // at 3x density.
        qrEditOptionsLayout.animate().translationY((float) bottomMenuLayout.getHeight() + AppUtils.instance.dpToPx(20.0F));
        // Runs on every hide path, including confirm, so editing returns to the QR editor whenever
        // the panel closes.
        this.qrEditor.attachEditListener();
    }

    public static final Context getContext(QrEditorController controller) {
        return controller.context;
    }

    public static final QrCodeController getQrEditor(QrEditorController controller) {
        return controller.qrEditor;
    }

    public static final void setSelectedIndex(QrEditorController controller, int index) {
        controller.selectedIndex = index;
    }

    /**
     * A missing id fails the not-null check here rather than later at the click listener.
     */
    private ViewGroup findBottomMenuView(int viewId) {
        final View view = bottomMenuLayout.findViewById(viewId);
        Intrinsics.checkNotNullExpressionValue(view, "bottomMenuLayout.findViewById(this)");
        return (ViewGroup) view;
    }

    public enum EditMode {
        NONE,
        CHANGE_QR_COLOR_MODE
    }

    /**
     * Highlights a tapped swatch, reports its position and resolved colour, and binds each row's
     * icon and selection outline.
     */
    public static final class ColorItemCallback implements ConfirmDialog.ItemListener<ColorListModel> {
        final Function2 listener;
        /**
         * The same list is handed to the adapter, so adapter positions index it directly.
         */
        final ArrayList colorModels;
        final QrEditorController controller;

        ColorItemCallback(Function2 listener, ArrayList colorModels, QrEditorController controller) {
            this.listener = listener;
            this.colorModels = colorModels;
            this.controller = controller;
        }

        @Override
        public void onItemClick(int i, ConfirmDialog confirmDialog) {
            Intrinsics.checkNotNullParameter(confirmDialog, "adapter");
            // The highlight moves before the listener runs, so the listener sees the adapter
            // already showing the new selection.
            confirmDialog.setSelected(i);
            listener.invoke(
                i,
                ((ColorListModel) (this.colorModels.get(i))).resolveColor(getContext(this.controller)));
        }

        @Override
        public void bindItem(View v, ColorListModel colorListModel, int i, boolean flag) {
            Intrinsics.checkNotNullParameter(v, "itemView");
            Intrinsics.checkNotNullParameter(colorListModel, "model");
            final ImageView outlineView = (ImageView) v.findViewById(R.id.focusOutline);
            final ImageView colorView = (ImageView) v.findViewById(R.id.colorIcon);
            // INVISIBLE rather than GONE keeps the outline's space, so icons do not shift when
            // selection moves.
            outlineView.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
            colorView.setImageResource(colorListModel.getDrawable());
        }
    }
}
