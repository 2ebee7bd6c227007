/*
 * Holds the three child views of one color row, found once when the holder is created so that
 * binding needs no lookups. A layout missing any of the ids throws NullPointerException in the
 * constructor. A view of another type throws ClassCastException at its cast.
 */
package app.colorpicker;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.ViewIds;

import java.util.Objects;

public final class ColorViewHolder extends RecyclerView.ViewHolder {
   private final ImageView colorImage;
   private final ConstraintLayout container;
   /**
    * ColorListAdapter shows or hides this badge only while colors are not purchased.
    */
   private final ImageView badgeView;

   public final ImageView getColorImage() {
      return this.colorImage;
   }

   public final ConstraintLayout getContainer() {
      return this.container;
   }

   public final ImageView getBadgeView() {
      return this.badgeView;
   }

   public ColorViewHolder(View view) {
      super(view);
      View found = view.findViewById(ViewIds.color_image);
      Objects.requireNonNull(found);
      this.colorImage = (ImageView)found;
      found = view.findViewById(ViewIds.color_container);
      Objects.requireNonNull(found);
      this.container = (ConstraintLayout)found;
      found = view.findViewById(ViewIds.color_badge);
      Objects.requireNonNull(found);
      this.badgeView = (ImageView)found;
   }
}
