/*
 * A panel that shows the eraser choices in a horizontal list backed by an EraserAdapter.
 * onViewCreated builds the adapter with the stored EditSession. The adapter reads the eraser index
 * in its constructor, so setPresenter must be called before the view is created or creation
 * throws. Views come from getCachedView, which onDestroyView empties.
 */
package app.colorpicker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Objects;

import app.edit.EditSession;
import app.ids.LayoutIds;
import app.ids.ViewIds;

public final class EraserFragment extends Fragment {
   private EditSession presenter;
   private final String[] eraserNames;
   private HashMap viewCache;

   public EraserFragment() {
      // Drawable names in list order. A position in the list, and so the session's eraser index,
      // is an index into this array.
      this.eraserNames = new String[]{"eraser_s", "eraser_m", "eraser_l"};
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(LayoutIds.fragment_eraser, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      RecyclerView eraserList = (RecyclerView)this.getCachedView(ViewIds.eraser_list);
      Context context = this.getContext();
      // 0 is LinearLayoutManager.HORIZONTAL.
      eraserList.setLayoutManager(new LinearLayoutManager(context, 0, false));
      RecyclerView listView = (RecyclerView)this.getCachedView(ViewIds.eraser_list);
      String[] names = this.eraserNames;
      context = this.getContext();
      Objects.requireNonNull(context);
      EditSession session = this.presenter;
      EraserAdapter adapter = new EraserAdapter(names, context, session);
      listView.setAdapter(adapter);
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

      View view = (View)this.viewCache.get(id);
      if (view == null) {
         View root = this.getView();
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
      // Makes the next view's lookups find its own children instead of the destroyed ones.
      this.clearViewCache();
   }

   public final void setPresenter(EditSession presenter) {
      // Unlike the other panels, this one does not register itself with the session.
      this.presenter = presenter;
   }
}
