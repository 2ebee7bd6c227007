/*
 * Shows a list of emoji strings as text cells in a RecyclerView and reports taps through a
 * three-argument callback. onCreateViewHolder inflates one cell layout and wraps it in an
 * EmojiViewHolder, which keeps a reference to the cell's text view. onBindViewHolder hands off to
 * bindEmoji, which fills in the text and installs a click listener that passes the emoji and its
 * position to the callback.
 */
package app.collection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;


import com.elsadex.instaxminiLink.R;

import java.util.List;

import kotlin.jvm.functions.Function3;

public final class EmojiAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Each element is cast to CharSequence when bound, so every element must be a String or
     * another CharSequence.
     */
    private List emojiList;

    private final Function3 callback;

    public final class EmojiViewHolder extends RecyclerView.ViewHolder {

        final private AppCompatTextView emojiText;

        public EmojiViewHolder(View view) {
            super(view);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
            this.emojiText = (AppCompatTextView) view.findViewById(R.id.emoji_text);
        }

        public final AppCompatTextView getEmojiText() {
            return this.emojiText;
        }
    }

    public EmojiAdapter(Context context, List emojiList, Function3<Object, String, Integer, kotlin.Unit> callback) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(emojiList, "emojiList");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback, "callback");
        this.context = context;
        this.emojiList = emojiList;
        this.callback = callback;
    }

    private static final void handleEmojiClick(EmojiAdapter this$0, int iPosition, View it) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
        // The first argument is always null. The second is read from the list again at click time,
        // using the position captured when the cell was bound.
        this$0.callback.invoke(null, this$0.emojiList.get(iPosition), Integer.valueOf(iPosition));
    }

    public void bindEmoji(EmojiViewHolder holder, int iPosition) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "holder");
        holder.getEmojiText().setText((CharSequence) this.emojiList.get(iPosition));
        // A new listener is set on every bind because a recycled holder still carries the previous
        // one. The lambda captures iPosition, so after the list changes a cell must be rebound, or
        // clicks report the old index.
        holder.itemView.setOnClickListener(view -> handleEmojiClick(this, iPosition, view));
    }

    @Override
    public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_collection_emoji_icon, parent, false);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(view, "from(context).inflate(R.…moji_icon, parent, false)");
        return new EmojiViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.emojiList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEmoji((EmojiViewHolder) holder, position);
    }
}
