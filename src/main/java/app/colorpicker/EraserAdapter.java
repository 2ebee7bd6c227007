/*
 * Lists eraser drawables by name and keeps one of them selected, mirrored to the EditSession's
 * eraser index. The constructor seeds the selection from getEraserIndex, so it needs a non-null
 * presenter. A click writes the new index to the session and redraws every row.
 */
package app.colorpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import app.edit.EditSession;
import app.ids.DrawableResources;
import app.ids.LayoutIds;

public final class EraserAdapter extends RecyclerView.Adapter {
   private int selectedIndex;
   private final String[] items;
   private final Context context;
   private final EditSession presenter;

   public void bindEraser(final EraserViewHolder holder, final int position) {
      holder.getEraserImage().setImageResource(this.getDrawableId(this.items[position]));
      // The position at bind time. Both the background choice and the click handler use it.
      final int adapterPosition = holder.getAdapterPosition();
      if (adapterPosition == this.selectedIndex) {
         holder.getContainer().setBackgroundResource(DrawableResources.item_background_selected);
      } else {
         holder.getContainer().setBackgroundResource(DrawableResources.item_background);
      }

      holder.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // Clicking the already selected eraser does nothing.
            if (EraserAdapter.this.selectedIndex != adapterPosition) {
               // Resets this row's background at once, before the full redraw below repaints every
               // row from selectedIndex.
               holder.getContainer().setBackgroundResource(DrawableResources.item_background);
               EditSession session = EraserAdapter.this.presenter;
               if (session != null) {
                  session.setEraserIndex(adapterPosition);
               }

               EraserAdapter.this.selectedIndex = adapterPosition;
               // Rebinds all rows so that the old selection loses its highlight.
               EraserAdapter.this.notifyDataSetChanged();
            }

         }
      });
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindEraser((EraserViewHolder)holder, position);
   }

   @Override
   public int getItemCount() {
      return this.items.length;
   }

   @Override
   public EraserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(this.context).inflate(LayoutIds.eraser_item, parent, false);
      return new EraserViewHolder(view);
   }

   private final int getDrawableId(String name) {
      // Returns 0 if no drawable has that name.
      return this.context.getResources().getIdentifier(name, "drawable", this.context.getPackageName());
   }

   public EraserAdapter(String[] items, Context context, EditSession presenter) {
      super();
      this.items = items;
      this.context = context;
      this.presenter = presenter;
      Integer index;
      if (presenter != null) {
         index = presenter.getEraserIndex();
      } else {
         index = null;
      }

      // Throws NullPointerException when presenter is null.
      Objects.requireNonNull(index);
      this.selectedIndex = index;
   }
}
