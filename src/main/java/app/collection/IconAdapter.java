package app.collection;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.history.entity.IconEntity;
import app.res2.ResourceIds;

import com.bumptech.glide.b_2;
import com.elsadex.instaxminiLink.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of icon thumbnails with a checkmark per item. Selection lives in selectedItems, keyed by
 * adapter position rather than by icon.
 */
public final class IconAdapter extends RecyclerView.h_2 {

    private final Context context;
    private boolean selectionMode;

    private SparseBooleanArray selectedItems;

    private final ItemClickListener callback;

    private List icons;

    public IconAdapter(List iconsList, Context context, ItemClickListener callback) {
        sh.i_2.f(iconsList, "iconsList");
        sh.i_2.f(context, "context");
        sh.i_2.f(callback, "callback");
        this.icons = iconsList;
        this.context = context;
        this.callback = callback;
        // The size only sets the initial capacity; the array grows as positions are toggled.
        this.selectedItems = new SparseBooleanArray(this.icons.size());
    }

    public final class IconViewHolder extends RecyclerView.e0_2 {
        private int position;

        private final ImageView checkedIconView;

        private final ImageView thumbView;

        public IconViewHolder(View view) {
            super(view);
            sh.i_2.f(view, "view");
            View view2 = view.findViewById(ResourceIds.image_thumb);
            sh.i_2.c(view2);
            this.thumbView = (ImageView) view2;
            View view3 = view.findViewById(ResourceIds.image_checked_icon);
            sh.i_2.c(view3);
            this.checkedIconView = (ImageView) view3;
            // bindIcon sets a new click listener on this same item view, which replaces this one.
            a.setOnClickListener(view4 -> onItemViewClick(IconAdapter.this, this, view4));
        }

        private static final void onItemViewClick(IconAdapter this$0, IconViewHolder this$1, View it) {
            sh.i_2.f(this$0, "this$0");
            sh.i_2.f(this$1, "this$1");
            this$0.getCallback().onItemClick(this$1.position);
            this$1.setChecked(this$0.toggleSelection(this$1.k()));
        }

        public final ImageView getThumbView() {
            return this.thumbView;
        }

        /**
         * INVISIBLE (4) rather than GONE keeps the checkmark's space, so the thumbnail does not
         * shift when toggled.
         */
        public final void setChecked(boolean isChecked) {
            this.checkedIconView.setVisibility(isChecked ? 0 : 4);
        }

        public final void setPosition(int i) {
            this.position = i;
        }
    }

    /**
     * In selection mode a tap only toggles the checkmark. Otherwise it goes to the callback and
     * nothing is selected.
     */
    private static final void handleItemClick(IconAdapter this$0, IconViewHolder holder, int iPosition, View it) {
        sh.i_2.f(this$0, "this$0");
        sh.i_2.f(holder, "$holder");
        if (this$0.selectionMode) {
            holder.setChecked(this$0.toggleSelection(holder.k()));
        } else {
            this$0.callback.onItemClick(iPosition);
        }
    }

    public void bindIcon(IconViewHolder holder, int iPosition) {
        sh.i_2.f(holder, "holder");
        SparseBooleanArray sparseBooleanArray = this.selectedItems;
        sh.i_2.c(sparseBooleanArray);
        // Both states are set explicitly because holders are reused and may still show another
        // position's checkmark.
        if (sparseBooleanArray.get(iPosition, false)) {
            holder.setChecked(true);
        } else {
            holder.setChecked(false);
        }
        holder.setPosition(iPosition);
        b_2.u(this.context).w(new File(((IconEntity) this.icons.get(iPosition)).getIconPath())).K0(holder.getThumbView());
        if (((IconEntity) this.icons.get(iPosition)).isWhite()) {
            // SRC_ATOP paints the grey only over the image's opaque pixels, so its transparent
            // areas stay clear.
            holder.getThumbView().setColorFilter(Color.parseColor("#B2B2B2"), PorterDuff.Mode.SRC_ATOP);
        } else {
            // Clearing is needed on reuse, or a non-white icon would keep the grey tint from an
            // earlier white one.
            holder.getThumbView().clearColorFilter();
        }
        holder.a.setOnClickListener(view -> handleItemClick(this, holder, iPosition, view));
    }

    @Override
    public IconViewHolder o(ViewGroup parent, int viewType) {
        sh.i_2.f(parent, "parent");
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_collection_icon, parent, false);
        sh.i_2.e(view, "from(context).inflate(R.…tion_icon, parent, false)");
        return new IconViewHolder(view);
    }

    public final ItemClickListener getCallback() {
        return this.callback;
    }

    @Override
    public int e() {
        return this.icons.size();
    }

    /**
     * Selection keys are positions, so they are not remapped to the items of the new list.
     */
    public final void setIcons(List iconsList) {
        sh.i_2.f(iconsList, "iconsList");
        this.icons = iconsList;
    }

    /**
     * Returns the new state, true when now selected. Deselecting deletes the key instead of
     * storing false, so the array only ever holds selected positions.
     */
    public final boolean toggleSelection(int iPosition) {
        SparseBooleanArray sparseBooleanArray = this.selectedItems;
        sh.i_2.c(sparseBooleanArray);
        boolean selected = false;
        if (sparseBooleanArray.get(iPosition, false)) {
            SparseBooleanArray sparseBooleanArray2 = this.selectedItems;
            sh.i_2.c(sparseBooleanArray2);
            sparseBooleanArray2.delete(iPosition);
        } else {
            SparseBooleanArray sparseBooleanArray3 = this.selectedItems;
            sh.i_2.c(sparseBooleanArray3);
            sparseBooleanArray3.put(iPosition, true);
            selected = true;
        }
        j(iPosition);
        return selected;
    }

    public final void clearSelection() {
        SparseBooleanArray sparseBooleanArray = this.selectedItems;
        sh.i_2.c(sparseBooleanArray);
        sparseBooleanArray.clear();
        i();
    }

    /**
     * Keys come back in ascending order: toggling 5 then 2 gives [2, 5]. The list is empty when
     * nothing is selected.
     */
    public final List getSelectedPositions() {
        SparseBooleanArray sparseBooleanArray = this.selectedItems;
        sh.i_2.c(sparseBooleanArray);
        int size = sparseBooleanArray.size();
        ArrayList arrayList = new ArrayList(size);
        SparseBooleanArray sparseBooleanArray2 = this.selectedItems;
        sh.i_2.c(sparseBooleanArray2);
        int size2 = sparseBooleanArray2.size();
        for (int i = 0; i < size2; i++) {
            SparseBooleanArray sparseBooleanArray3 = this.selectedItems;
            sh.i_2.c(sparseBooleanArray3);
            arrayList.add(Integer.valueOf(sparseBooleanArray3.keyAt(i)));
        }
        return arrayList;
    }

    public final void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public void m(RecyclerView.e0_2 holder, int position) {
        bindIcon((IconViewHolder) holder, position);
    }
}
