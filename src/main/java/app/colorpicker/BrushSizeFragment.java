/*
 * A panel whose one seek bar edits the brush size held by an EditSession. Once setPresenter links
 * the two, the session pushes values through setSeekProgress. The bar seeds itself from
 * getBrushSize after its view exists and writes back through setBrushSize only when a drag ends.
 * Views come from getCachedView, whose map is emptied in onDestroyView so that lookups after
 * recreation reach the new view tree.
 */
package app.colorpicker;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Objects;

import app.edit.EditSession;
import app.ids.LayoutIds;
import app.ids.ViewIds;

public final class BrushSizeFragment extends Fragment implements EditSession.SizeView {
   /**
    * Null until setPresenter is called. If it is still null when the posted seeding task runs,
    * that task throws.
    */
   private EditSession presenter;
   /**
    * Maps a view id to the View found for it, and is created lazily by getCachedView.
    */
   private HashMap viewCache;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(LayoutIds.fragment_brush_size, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      ((SeekBar)this.getCachedView(ViewIds.seekBar)).post(new Runnable() {
         @Override
         public final void run() {
            SeekBar bar = (SeekBar)BrushSizeFragment.this.getCachedView(ViewIds.seekBar);
            EditSession session = BrushSizeFragment.this.getPresenter();
            Integer size;
            if (session != null) {
               size = session.getBrushSize();
            } else {
               size = null;
            }

            // Throws NullPointerException when no presenter is set, so a presenter must be set
            // before this fragment's view is shown.
            Objects.requireNonNull(size);
            bar.setProgress(size);
         }
      });
      // Tint the track and the thumb white.
      SeekBar seekBar = (SeekBar)this.getCachedView(ViewIds.seekBar);
      Drawable drawable = seekBar.getProgressDrawable();
      drawable.setColorFilter(-1, PorterDuff.Mode.SRC_IN);
      SeekBar thumbBar = (SeekBar)this.getCachedView(ViewIds.seekBar);
      Drawable thumb = thumbBar.getThumb();
      thumb.setColorFilter(-1, PorterDuff.Mode.SRC_IN);
      SeekBar listenedBar = (SeekBar)this.getCachedView(ViewIds.seekBar);
      // Only onStopTrackingTouch acts, so a drag sends one setBrushSize with the final progress.
      // Calls to setProgress from code never reach the session.
      listenedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
            EditSession session = BrushSizeFragment.this.getPresenter();
            if (session != null) {
               session.setBrushSize(seekBar.getProgress());
            }

         }
      });
   }

   public final EditSession getPresenter() {
      return this.presenter;
   }

   /**
    * Registering as the size view lets the session call setSeekProgress. Passing null clears the
    * field without unregistering.
    */
   public final void setPresenter(EditSession presenter) {
      this.presenter = presenter;
      if (presenter != null) {
         presenter.setSizeView(this);
      }

   }

   @Override
   public void setSeekProgress(int progress) {
      SeekBar seekBar = (SeekBar)this.getCachedView(ViewIds.seekBar);
      // Null once the view is gone, and the pushed value is then dropped.
      if (seekBar != null) {
         seekBar.setProgress(progress);
      }

   }

   public void clearViewCache() {
      if (this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   // Looks views up by id once and keeps them until the view is destroyed.
   public View getCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      // An id missing from the layout stores null, which get returns again, so that id is searched
      // anew on each call.
      View view = (View)this.viewCache.get(id);
      if (view == null) {
         View root = this.getView();
         // With no root view nothing is looked up or cached.
         if (root == null) {
            return null;
         }

         view = root.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }
}
