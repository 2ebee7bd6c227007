package app.collection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.res2.ResourceIds;

import com.elsadex.instaxminiLink.R;

import java.util.List;

import rh.q_2;

/**
 * Grid of emoji characters. A tap reports the emoji itself instead of a file.
 */
public final class EmojiAdapter extends RecyclerView.h_2 {

    private final Context context;
    private List emojiList;

    private final q_2 callback;

    public final class EmojiViewHolder extends RecyclerView.e0_2 {

        final private EmojiAppCompatTextView emojiText;

        public EmojiViewHolder(View view) {
            super(view);
            sh.i_2.f(view, "view");
            this.emojiText = (EmojiAppCompatTextView) view.findViewById(ResourceIds.emoji_text);
        }

        public final EmojiAppCompatTextView getEmojiText() {
            return this.emojiText;
        }
    }

    public EmojiAdapter(Context context, List emojiList, q_2 callback) {
        sh.i_2.f(context, "context");
        sh.i_2.f(emojiList, "emojiList");
        sh.i_2.f(callback, "callback");
        this.context = context;
        this.emojiList = emojiList;
        this.callback = callback;
    }

    private static final void handleEmojiClick(EmojiAdapter this$0, int iPosition, View it) {
        sh.i_2.f(this$0, "this$0");
        // An emoji has no file path, so the first argument is null. The emoji string and its
        // position follow.
        this$0.callback.e(null, this$0.emojiList.get(iPosition), Integer.valueOf(iPosition));
    }

    public void bindEmoji(EmojiViewHolder holder, int iPosition) {
        sh.i_2.f(holder, "holder");
        holder.getEmojiText().setText((CharSequence) this.emojiList.get(iPosition));
        // The listener is replaced on every bind, so the captured position always matches the
        // emoji shown.
        holder.a.setOnClickListener(view -> handleEmojiClick(this, iPosition, view));
    }

    @Override
    public EmojiViewHolder o(ViewGroup parent, int viewType) {
        sh.i_2.f(parent, "parent");
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_collection_emoji_icon, parent, false);
        sh.i_2.e(view, "from(context).inflate(R.…moji_icon, parent, false)");
        return new EmojiViewHolder(view);
    }

    @Override
    public int e() {
        return this.emojiList.size();
    }

    @Override
    public void m(RecyclerView.e0_2 holder, int position) {
        bindEmoji((EmojiViewHolder) holder, position);
    }
}
