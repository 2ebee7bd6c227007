/*
 * A color palette panel that hosts a ColorListAdapter over the colors_array resource and hands it
 * the EditSession, the purchase state and two callbacks. The purchase flag travels from
 * Factory.newInstance through the "isPurchased" argument. onViewCreated reads it, and it reaches
 * the fresh adapter built in each onResume. The host Context must implement PurchaseListener,
 * because onResume requires that listener. The session calls back through onColorsChanged, which
 * rebinds every row so each one re-reads the selected color.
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

import app.edit.EditSession;
import app.ids.ArrayIds;
import app.ids.LayoutIds;
import app.ids.ViewIds;

import java.util.HashMap;
import java.util.Objects;

public final class ColorPickerFragment extends Fragment implements EditSession.ColorView {
   private ColorListAdapter colorAdapter;
   private EditSession presenter;
   private boolean purchased;
   /**
    * Set in onAttach only when the host Context implements PurchaseListener, otherwise it stays
    * null.
    */
   private ColorPickerFragment.PurchaseListener listener;
   private HashMap viewCache;
   public static final ColorPickerFragment.Factory FACTORY = new ColorPickerFragment.Factory();

   public interface PurchaseListener {
      void onPurchaseRequested();
   }

   public interface ColorSelectListener {
      void onColorSelected(int position);
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      if (context instanceof ColorPickerFragment.PurchaseListener) {
         this.listener = (ColorPickerFragment.PurchaseListener)context;
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(LayoutIds.fragment_color_picker, container, false);
   }

   @Override
   public void onResume() {
      super.onResume();
      // A new adapter is built on every resume, so it uses the presenter and purchased flag
      // current at that moment.
      String[] colors = this.getResources().getStringArray(ArrayIds.colors_array);
      RecyclerView colorList = (RecyclerView)this.getCachedView(ViewIds.color_list);
      Context context = this.getContext();
      // 0 is LinearLayoutManager.HORIZONTAL, and the list is not reversed.
      colorList.setLayoutManager(new LinearLayoutManager(context, 0, false));
      context = this.getContext();
      Objects.requireNonNull(context);
      // requireNonNull throws here if the host does not implement PurchaseListener.
      this.colorAdapter = new ColorListAdapter(colors, context, this.presenter, this.purchased, Objects.requireNonNull(this.listener), new ColorPickerFragment.ColorSelectListener() {
         // Scrolls the list so that a selection reported by the adapter comes into view.
         @Override
         public void onColorSelected(int position) {
            ((RecyclerView)ColorPickerFragment.this.getCachedView(ViewIds.color_list)).smoothScrollToPosition(position);
         }
      });
      RecyclerView listView = (RecyclerView)this.getCachedView(ViewIds.color_list);
      listView.setAdapter(this.colorAdapter);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Bundle arguments = this.getArguments();
      Objects.requireNonNull(arguments);
      // Runs before onResume, so the adapter built there sees this flag. A fragment created
      // without arguments throws at requireNonNull.
      this.purchased = arguments.getBoolean("isPurchased", false);
   }

   public final void setPresenter(EditSession presenter) {
      this.presenter = presenter;
      // Registering lets the session call onColorsChanged. The adapter keeps the presenter it
      // received at the last onResume.
      if (presenter != null) {
         presenter.setColorView(this);
      }

   }

   @Override
   public void onColorsChanged(String color) {
      RecyclerView colorList = (RecyclerView)this.getCachedView(ViewIds.color_list);
      // Skipped while there is no view or no adapter yet.
      if (colorList != null) {
         RecyclerView.Adapter adapter = colorList.getAdapter();
         if (adapter != null) {
            adapter.notifyDataSetChanged();
         }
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
      // Clearing here stops lookups from returning views of the destroyed tree.
      this.clearViewCache();
   }

   /**
    * Reached only through FACTORY, because the constructor is private.
    */
   public static final class Factory {
      public final ColorPickerFragment newInstance(boolean purchased) {
         ColorPickerFragment fragment = new ColorPickerFragment();
         Bundle args = new Bundle();
         // This key must match the one onViewCreated reads.
         args.putBoolean("isPurchased", purchased);
         fragment.setArguments(args);
         return fragment;
      }

      /** The older stamp screens' name of {@link #newInstance}. */
      public final ColorPickerFragment create(boolean purchased) {
         return newInstance(purchased);
      }

      private Factory() {
      }
   }
}
