/*
 * Shows saved icons as image thumbnails with a checkmark that can be toggled, backed by a list of
 * IconEntity objects. Selection state lives in a SparseBooleanArray keyed by adapter position,
 * which toggleSelection, bindIcon, clearSelection and getSelectedPositions all share. What a tap
 * does depends on selectionMode: when it is off the tap goes to the ItemClickListener. When it is
 * on, the tapped position is toggled, and notifyItemChanged makes bindIcon redraw the checkmark
 * from the array. setIcons swaps the list without notifying, so the caller must trigger the
 * refresh.
 */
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

import com.bumptech.glide.Glide;
import com.elsadex.instaxminiLink.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class IconAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Set through setSelectionMode and read on every click by the listener that bindIcon installs.
     */
    private boolean selectionMode;

    /**
     * Keys are adapter positions, and a key is present only while that item is selected, because
     * toggleSelection deletes the key instead of storing false. Keys are not shifted when the list
     * changes, so a selection follows positions, not icons.
     */
    private SparseBooleanArray selectedItems;

    private final ItemClickListener callback;

    private List icons;

    public IconAdapter(List iconsList, Context context, ItemClickListener callback) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(iconsList, "iconsList");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "callback");
        this.icons = iconsList;
        this.context = context;
        this.callback = callback;
        this.selectedItems = new SparseBooleanArray(this.icons.size());
    }

    public final class IconViewHolder extends RecyclerView.ViewHolder {
        /**
         * The position recorded at the last bind through setPosition, as distinct from
         * getAdapterPosition, which reflects the adapter's current layout.
         */
        private int position;

        private final ImageView checkedIconView;

        private final ImageView thumbView;

        public IconViewHolder(View view) {
            super(view);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
            View view2 = view.findViewById(R.id.image_thumb);
            kotlin.jvm.internal.Intrinsics.checkNotNull(view2);
            this.thumbView = (ImageView) view2;
            View view3 = view.findViewById(R.id.image_checked_icon);
            kotlin.jvm.internal.Intrinsics.checkNotNull(view3);
            this.checkedIconView = (ImageView) view3;
            itemView.setOnClickListener(view4 -> onItemViewClick(IconAdapter.this, this, view4));
        }

        private static final void onItemViewClick(IconAdapter this$0, IconViewHolder this$1, View it) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$1, "this$1");
            this$0.getCallback().onItemClick(this$1.position);
            // Reports the bound position first, then flips the entry at the current adapter
            // position and shows the resulting state.
            this$1.setChecked(this$0.toggleSelection(this$1.getAdapterPosition()));
        }

        public final ImageView getThumbView() {
            return this.thumbView;
        }

        /**
         * INVISIBLE rather than GONE keeps the checkmark's space, so the thumbnail does not
         * shift when toggled.
         */
        public final void setChecked(boolean isChecked) {
            this.checkedIconView.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        }

        public final void setPosition(int i) {
            this.position = i;
        }
    }

    private static final void handleItemClick(IconAdapter this$0, IconViewHolder holder, int iPosition, View it) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "$holder");
        if (this$0.selectionMode) {
            holder.setChecked(this$0.toggleSelection(holder.getAdapterPosition()));
        } else {
            this$0.callback.onItemClick(iPosition);
        }
    }

    public void bindIcon(IconViewHolder holder, int iPosition) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "holder");
        SparseBooleanArray sparseBooleanArray = this.selectedItems;
        kotlin.jvm.internal.Intrinsics.checkNotNull(sparseBooleanArray);
        // Both states are set explicitly because a recycled holder still shows the previous item's
        // checkmark.
        if (sparseBooleanArray.get(iPosition, false)) {
            holder.setChecked(true);
        } else {
            holder.setChecked(false);
        }
        holder.setPosition(iPosition);
        // Glide loads the image file at the entity's stored path into the thumbnail view.
        Glide.with(this.context).load(new File(((IconEntity) this.icons.get(iPosition)).getIconPath())).into(holder.getThumbView());
        // Entities flagged white get a gray SRC_ATOP tint over the image. The else branch clears
        // the filter so that a recycled view does not keep the tint.
        if (((IconEntity) this.icons.get(iPosition)).isWhite()) {
            holder.getThumbView().setColorFilter(Color.parseColor("#B2B2B2"), PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.getThumbView().clearColorFilter();
        }
        // Replaces any listener set by the holder's constructor, so this listener decides click
        // handling for bound cells. In selection mode it toggles the holder's current adapter
        // position; otherwise it reports the position captured at bind time.
        holder.itemView.setOnClickListener(view -> handleItemClick(this, holder, iPosition, view));
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_collection_icon, parent, false);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(view, "from(context).inflate(R.…tion_icon, parent, false)");
        return new IconViewHolder(view);
    }

    public final ItemClickListener getCallback() {
        return this.callback;
    }

    @Override
    public int getItemCount() {
        return this.icons.size();
    }

    /**
     * Calls no notify method and leaves selectedItems as they are. The caller must refresh the
     * view and, if positions have moved, clear the selection.
     */
    public final void setIcons(List iconsList) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(iconsList, "iconsList");
        this.icons = iconsList;
    }

    /**
     * Flips one position and returns its new state. A selected key is deleted and false is
     * returned; a missing key is stored as true and true is returned. notifyItemChanged rebinds
     * that row so bindIcon redraws the checkmark. Example: toggling 3 twice adds key 3 and then
     * removes it.
     */
    public final boolean toggleSelection(int iPosition) {
        SparseBooleanArray sparseBooleanArray = this.selectedItems;
        kotlin.jvm.internal.Intrinsics.checkNotNull(sparseBooleanArray);
        boolean selected = false;
        if (sparseBooleanArray.get(iPosition, false)) {
            SparseBooleanArray sparseBooleanArray2 = this.selectedItems;
            kotlin.jvm.internal.Intrinsics.checkNotNull(sparseBooleanArray2);
            sparseBooleanArray2.delete(iPosition);
        } else {
            SparseBooleanArray sparseBooleanArray3 = this.selectedItems;
            kotlin.jvm.internal.Intrinsics.checkNotNull(sparseBooleanArray3);
            sparseBooleanArray3.put(iPosition, true);
            selected = true;
        }
        notifyItemChanged(iPosition);
        return selected;
    }

    /**
     * Empties the whole selection and rebinds every row so that all checkmarks are hidden.
     */
    public final void clearSelection() {
        SparseBooleanArray sparseBooleanArray = this.selectedItems;
        kotlin.jvm.internal.Intrinsics.checkNotNull(sparseBooleanArray);
        sparseBooleanArray.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the selected positions in ascending order, because SparseBooleanArray keeps its keys
     * sorted. Only true entries are ever stored, so no value check is needed. The list is empty
     * when nothing is selected.
     */
    public final List<Integer> getSelectedPositions() {
        SparseBooleanArray sparseBooleanArray = this.selectedItems;
        kotlin.jvm.internal.Intrinsics.checkNotNull(sparseBooleanArray);
        int size = sparseBooleanArray.size();
        ArrayList arrayList = new ArrayList(size);
        SparseBooleanArray sparseBooleanArray2 = this.selectedItems;
        kotlin.jvm.internal.Intrinsics.checkNotNull(sparseBooleanArray2);
        int size2 = sparseBooleanArray2.size();
        for (int i = 0; i < size2; i++) {
            SparseBooleanArray sparseBooleanArray3 = this.selectedItems;
            kotlin.jvm.internal.Intrinsics.checkNotNull(sparseBooleanArray3);
            arrayList.add(Integer.valueOf(sparseBooleanArray3.keyAt(i)));
        }
        return arrayList;
    }

    public final void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindIcon((IconViewHolder) holder, position);
    }
}
