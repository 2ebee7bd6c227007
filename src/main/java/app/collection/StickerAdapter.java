package app.collection;

import ai.f_2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsTracker;
import app.image.AnalyticsEvent;
import app.image.ViewExtensions;
import app.res2.ResourceIds;

import com.elsadex.instaxminiLink.R;

import java.util.List;

import rh.q_2;

/**
 * Grid of sticker thumbnails loaded from the app's assets. A tap reports the sticker's edit path,
 * its print path and a numeric id.
 */
public final class StickerAdapter extends RecyclerView.h_2 {

    private final Context context;
    private List stickerList;
    private String stickerPathPrefix;
    private String stickerPrintPathPrefix;

    private final q_2 callback;

    public final class StickerViewHolder extends RecyclerView.e0_2 {

        private final ImageView thumbView;

        public StickerViewHolder(View view) {
            super(view);
            sh.i_2.f(view, "view");
            ImageView view2 = (ImageView) view.findViewById(ResourceIds.image_thumb);
            sh.i_2.e(view2, "view.image_thumb");
            this.thumbView = view2;
            ViewExtensions viewExtensions = ViewExtensions.INSTANCE;
            ImageView checkedIcon = (ImageView) view.findViewById(ResourceIds.image_checked_icon);
            sh.i_2.e(checkedIcon, "view.image_checked_icon");
            // The item layout is shared with the icon grid. Stickers have no selection, so the
            // checkmark stays hidden.
            viewExtensions.makeInvisible(checkedIcon);
        }

        public final ImageView getThumbView() {
            return this.thumbView;
        }
    }

    public StickerAdapter(Context context, List stickerList, String stickerPathPrefix, String stickerPrintPathPrefix, q_2 callback) {
        sh.i_2.f(context, "context");
        sh.i_2.f(stickerList, "stickerList");
        sh.i_2.f(stickerPathPrefix, "stickerPathPrefix");
        sh.i_2.f(stickerPrintPathPrefix, "stickerPrintPathPrefix");
        sh.i_2.f(callback, "callback");
        this.context = context;
        this.stickerList = stickerList;
        this.stickerPathPrefix = stickerPathPrefix;
        this.stickerPrintPathPrefix = stickerPrintPathPrefix;
        this.callback = callback;
    }

    private static final void handleStickerClick(StickerAdapter this$0, String stickerFilePath, String stickerPrintFilePath, Integer id, View it) {
        sh.i_2.f(this$0, "this$0");
        sh.i_2.f(stickerFilePath, "$stickerFilePath");
        sh.i_2.f(stickerPrintFilePath, "$stickerPrintFilePath");
        this$0.callback.e(stickerFilePath, stickerPrintFilePath, id);
    }

    public void bindSticker(StickerViewHolder holder, int iPosition) {
        sh.i_2.f(holder, "holder");
        String sticker = (String) this.stickerList.get(iPosition);
        String str = this.stickerPathPrefix;
        // With sticker "s01" and prefixes "a/" and "b/", the thumbnail is "a/s01_edit.png" and the
        // print file is "b/s01.png".
        String stickerFilePath = str + sticker + "_edit.png";
        String stickerPrintFilePath = this.stickerPrintPathPrefix + sticker + ".png";
        Integer parsedId;
        // A name that does not yield a number is logged and gives a null id. The tap still reports
        // both paths.
        try {
            parsedId = Integer.valueOf(Integer.parseInt(f_2.e0(sticker, 2)));
        } catch (Exception e) {
            AnalyticsTracker.INSTANCE.logNativeError(AnalyticsEvent.GA_RELATED_ERROR.getValue(), "error parsing sticker name index for " + sticker + " [" + e.getMessage() + "]");
            parsedId = null;
        }
        // Prefixes are relative to the assets root. Only the thumbnail load adds the asset URL;
        // the callback gets the bare paths.
        com.bumptech.glide.b_2.u(this.context).z("file:///android_asset/" + ((Object) stickerFilePath)).K0(holder.getThumbView());
        // Effectively final copy for the click listener
        Integer id = parsedId;
        holder.a.setOnClickListener(view -> handleStickerClick(this, stickerFilePath, stickerPrintFilePath, id, view));
    }

    @Override
    public StickerViewHolder o(ViewGroup parent, int viewType) {
        sh.i_2.f(parent, "parent");
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_collection_icon, parent, false);
        sh.i_2.e(view, "from(context).inflate(R.…tion_icon, parent, false)");
        return new StickerViewHolder(view);
    }

    @Override
    public int e() {
        return this.stickerList.size();
    }

    @Override
    public void m(RecyclerView.e0_2 holder, int position) {
        bindSticker((StickerViewHolder) holder, position);
    }
}
