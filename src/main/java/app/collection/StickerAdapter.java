/*
 * Shows sticker thumbnails from the app's assets and reports taps with two derived file paths and
 * a numeric id. For each name in stickerList, bindSticker builds an edit-image path and a
 * print-image path from the two prefixes and parses the last two characters of the name as the id.
 * It then loads the edit image into the thumbnail and installs a listener that passes all three
 * values to the callback. Each cell reuses the icon cell layout, and its checkmark is hidden once
 * when the holder is created.
 */
package app.collection;

import kotlin.text.StringsKt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsTracker;
import app.image.AnalyticsEvent;
import app.image.ViewExtensions;

import com.elsadex.instaxminiLink.R;

import java.util.List;

import kotlin.jvm.functions.Function3;

public final class StickerAdapter extends RecyclerView.Adapter {

    private final Context context;
    private List stickerList;
    private String stickerPathPrefix;
    private String stickerPrintPathPrefix;

    private final Function3 callback;

    public final class StickerViewHolder extends RecyclerView.ViewHolder {

        private final ImageView thumbView;

        public StickerViewHolder(View view) {
            super(view);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
            ImageView view2 = (ImageView) view.findViewById(R.id.image_thumb);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(view2, "view.image_thumb");
            this.thumbView = view2;
            ViewExtensions viewExtensions = ViewExtensions.INSTANCE;
            ImageView checkedIcon = (ImageView) view.findViewById(R.id.image_checked_icon);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(checkedIcon, "view.image_checked_icon");
            // The shared layout contains a checkmark that stickers never show, so it is hidden
            // once per holder instead of on every bind.
            viewExtensions.makeInvisible(checkedIcon);
        }

        public final ImageView getThumbView() {
            return this.thumbView;
        }
    }

    public StickerAdapter(Context context, List stickerList, String stickerPathPrefix, String stickerPrintPathPrefix, Function3<String, String, Integer, kotlin.Unit> callback) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stickerList, "stickerList");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stickerPathPrefix, "stickerPathPrefix");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stickerPrintPathPrefix, "stickerPrintPathPrefix");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "callback");
        this.context = context;
        this.stickerList = stickerList;
        this.stickerPathPrefix = stickerPathPrefix;
        this.stickerPrintPathPrefix = stickerPrintPathPrefix;
        this.callback = callback;
    }

    private static final void handleStickerClick(StickerAdapter this$0, String stickerFilePath, String stickerPrintFilePath, Integer id, View it) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stickerFilePath, "$stickerFilePath");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stickerPrintFilePath, "$stickerPrintFilePath");
        this$0.callback.invoke(stickerFilePath, stickerPrintFilePath, id);
    }

    public void bindSticker(StickerViewHolder holder, int iPosition) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "holder");
        String sticker = (String) this.stickerList.get(iPosition);
        String str = this.stickerPathPrefix;
        // For a name such as star07, the display path ends in star07_edit.png and the print path
        // ends in star07.png, each placed after its own prefix.
        String stickerFilePath = str + sticker + "_edit.png";
        String stickerPrintFilePath = this.stickerPrintPathPrefix + sticker + ".png";
        Integer parsedId;
        try {
            // The last two characters must form an integer: for star07 they are "07", which gives
            // 7. A name whose ending is not numeric throws here, is logged, and leaves the id
            // null, so the callback can receive a null id.
            parsedId = Integer.valueOf(Integer.parseInt(StringsKt.takeLast(sticker, 2)));
        } catch (Exception e) {
            AnalyticsTracker.INSTANCE.logNativeError(AnalyticsEvent.GA_RELATED_ERROR.getCode(), "error parsing sticker name index for " + sticker + " [" + e.getMessage() + "]");
            parsedId = null;
        }
        com.bumptech.glide.Glide.with(this.context).load("file:///android_asset/" + ((Object) stickerFilePath)).into(holder.getThumbView());
        // Effectively final copy for the click listener
        Integer id = parsedId;
        // The lambda captures the paths and id computed for this bind, so a click reports the
        // sticker currently shown. Each bind also replaces the listener left on a recycled holder.
        holder.itemView.setOnClickListener(view -> handleStickerClick(this, stickerFilePath, stickerPrintFilePath, id, view));
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_collection_icon, parent, false);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(view, "from(context).inflate(R.…tion_icon, parent, false)");
        return new StickerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.stickerList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSticker((StickerViewHolder) holder, position);
    }
}
