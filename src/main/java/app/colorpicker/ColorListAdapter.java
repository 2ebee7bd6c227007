/*
 * Drives a horizontal color list from string entries, each bound into a ColorViewHolder. Every
 * bind re-reads the EditSession's selected color to set selectedIndex. notifySelectionChanged then
 * tells the ColorSelectListener if that index moved, and notifiedIndex keeps what was last told. A
 * click either asks the PurchaseListener for a purchase or sends the entry's value to the session
 * and redraws the old and new rows.
 */
package app.colorpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.edit.EditSession;
import app.ids.DrawableResources;
import app.ids.LayoutIds;

import java.util.List;
import java.util.Objects;

public final class ColorListAdapter extends RecyclerView.Adapter {
   private final String[] colors;
   private final Context context;
   private final EditSession presenter;
   /**
    * The position drawn with the selected background. It starts at 0.
    */
   private int selectedIndex;
   /**
    * The last index passed through the selection check. It is -1 until the first bind, which makes
    * the first pass report nothing.
    */
   private int notifiedIndex;
   private final boolean purchased;
   private ColorPickerFragment.PurchaseListener purchaseCallback;
   private ColorPickerFragment.ColorSelectListener colorSelectCallback;

   public void bindColorItem(final ColorViewHolder holder, final int position) {
      EditSession session = this.presenter;
      String curSelectedColor;
      if (session != null) {
         curSelectedColor = session.getSelectedColor();
      } else {
         curSelectedColor = null;
      }

      // Compares each full entry with the session color, case-sensitively, and the first equal
      // entry wins. With no match, both indexes stay unchanged and nothing is reported.
      if (curSelectedColor != null) {
         String[] colors = this.colors;
         int index = 0;

         for(int count = colors.length; index < count; ++index) {
            String colorHex = colors[index];
            if (kotlin.text.StringsKt.equals(colorHex, curSelectedColor, false)) {
               this.selectedIndex = index;
               this.notifySelectionChanged();
               this.notifiedIndex = this.selectedIndex;
               break;
            }
         }
      } else {
         // A session without a color selects the first entry. Example: with notifiedIndex 3 from
         // an earlier bind, selectedIndex becomes 0 and position 0 is reported.
         this.selectedIndex = 0;
         this.notifySelectionChanged();
         this.notifiedIndex = this.selectedIndex;
      }

      // The first three colors are free; the others show a badge until purchased.
      if (!this.purchased) {
         ImageView badge = holder.getBadgeView();
         String[] colors = this.colors;
         String color = colors[position];
         int visibility;
         if (!Objects.equals(color, colors[0]) && !Objects.equals(color, this.colors[1]) && !Objects.equals(color, this.colors[2])) {
            // 0 is View.VISIBLE and 8 is View.GONE. The test compares values, so any entry equal
            // to one of the first three also hides its badge. When purchased, the badge's
            // visibility is not touched.
            visibility = 0;
         } else {
            visibility = 8;
         }

         badge.setVisibility(visibility);
      }

      // Captured at bind time, and the click handler uses this value rather than a fresh position.
      final int adapterPosition = holder.getAdapterPosition();
      // Entries have the form "drawableName:value".
      List parts = kotlin.text.StringsKt.split(this.colors[position], new String[]{":"}, false, 0);
      holder.getColorImage().setImageResource(this.getColorResId((String)parts.get(0)));
      if (position == this.selectedIndex) {
         holder.getContainer().setBackgroundResource(DrawableResources.item_background_selected);
      } else {
         holder.getContainer().setBackgroundResource(DrawableResources.item_background);
      }

      holder.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // While not purchased, positions 3 and above go to the purchase flow. Clicking the
            // current selection does nothing.
            if (!ColorListAdapter.this.purchased && adapterPosition > 2) {
               ColorListAdapter.this.purchaseCallback.onPurchaseRequested();
            } else if (ColorListAdapter.this.selectedIndex != adapterPosition) {
               String value = (String)kotlin.text.StringsKt.split(ColorListAdapter.this.colors[adapterPosition], new String[]{":"}, false, 0).get(1);
               // Only a value starting with "#" is sent as a color, so "name:#112233" sends
               // "#112233". Any other value sets the session color to null.
               if (kotlin.text.StringsKt.startsWith(value, "#", false)) {
                  EditSession selectedSession = ColorListAdapter.this.presenter;
                  if (selectedSession != null) {
                     selectedSession.setColor(value);
                  }
               } else {
                  EditSession selectedSession = ColorListAdapter.this.presenter;
                  if (selectedSession != null) {
                     selectedSession.setColor((String)null);
                  }
               }

               // Rebinding both the old and the new row moves the selected background, and each
               // rebind re-runs the session lookup.
               ColorListAdapter.this.notifyItemChanged(ColorListAdapter.this.selectedIndex);
               ColorListAdapter.this.selectedIndex = adapterPosition;
               ColorListAdapter.this.notifyItemChanged(adapterPosition);
            }

         }
      });
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bindColorItem((ColorViewHolder)holder, position);
   }

   @Override
   public int getItemCount() {
      return this.colors.length;
   }

   @Override
   public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(this.context).inflate(LayoutIds.color_item, parent, false);
      return new ColorViewHolder(view);
   }

   private final int getColorResId(String name) {
      // getIdentifier returns 0 when no drawable has that name.
      return this.context.getResources().getIdentifier(name, "drawable", this.context.getPackageName());
   }

   // Reports a selection that differs from the last reported one, except before the first report.
   private final void notifySelectionChanged() {
      if (this.notifiedIndex != -1 && this.selectedIndex != this.notifiedIndex) {
         this.colorSelectCallback.onColorSelected(this.selectedIndex);
      }

   }

   public ColorListAdapter(String[] items, Context context, EditSession presenter, boolean purchased, ColorPickerFragment.PurchaseListener purchaseCallback, ColorPickerFragment.ColorSelectListener colorSelectCallback) {
      super();
      this.colors = items;
      this.context = context;
      this.presenter = presenter;
      this.purchased = purchased;
      this.purchaseCallback = purchaseCallback;
      this.colorSelectCallback = colorSelectCallback;
      // -1 marks that no selection has been reported yet.
      this.notifiedIndex = -1;
      this.selectedIndex = 0;
   }
}
