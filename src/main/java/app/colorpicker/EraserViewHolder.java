/*
 * Holds the image and the container of one eraser row, found once at creation. A layout lacking
 * either id throws NullPointerException, and a view of another type throws ClassCastException.
 */
package app.colorpicker;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.ids.ViewIds;

import java.util.Objects;

public final class EraserViewHolder extends RecyclerView.ViewHolder {
   private final ImageView eraserImage;
   /**
    * EraserAdapter swaps this container's background to show the selection.
    */
   private final LinearLayout container;

   public final ImageView getEraserImage() {
      return this.eraserImage;
   }

   public final LinearLayout getContainer() {
      return this.container;
   }

   public EraserViewHolder(View view) {
      super(view);
      View found = view.findViewById(ViewIds.eraser_image);
      Objects.requireNonNull(found);
      this.eraserImage = (ImageView)found;
      found = view.findViewById(ViewIds.eraser_container);
      Objects.requireNonNull(found);
      this.container = (LinearLayout)found;
   }
}
