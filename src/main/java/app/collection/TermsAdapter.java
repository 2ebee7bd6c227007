/*
 * Lays out a list of TextModel entries as styled paragraphs for a terms screen. bindTerm chooses
 * the typeface, text size and bottom margin from the entry's type, compared without regard to
 * case. It justifies text where the platform supports it, then renders the data as HTML or as
 * plain text according to hasHtml.
 */
package app.collection;

import kotlin.text.StringsKt;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elsadex.instaxminiLink.R;

import java.util.List;

public final class TermsAdapter extends RecyclerView.Adapter {

    public static final Companion Companion = new Companion(null);

    private final Context context;

    private final List items;

    public TermsAdapter(List items, Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(items, "items");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        this.items = items;
        this.context = context;
    }

    /**
     * Converts dp to pixels using the system display density and truncates the result. At density
     * 2.75, 10 dp becomes 27.5 and then 27 px.
     */
    private final int dpToPx(float dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(displayMetrics, "getSystem().displayMetrics");
        return (int) (dp * displayMetrics.density);
    }

    private final void setBottomMargin(float margin, View view) {
        // New wrap-content LinearLayout params are created on each bind, with only the bottom
        // margin set. They replace whatever layout params a recycled view still had.
        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.setMargins(0, 0, 0, dpToPx(margin));
        view.setLayoutParams(layoutParams);
    }

    public void bindTerm(TermsViewHolder holder, int iPosition) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "holder");
        String type = ((TextModel) this.items.get(iPosition)).getType();
        // "heading" is bold at 15 sp with a 10 dp gap, "subheading" is bold at 12 sp with 10 dp,
        // and any other type, including null, is normal at 12 sp with 15 dp. Each branch sets all
        // three properties so that a recycled view does not keep an earlier style.
        if (StringsKt.equals(type, "heading", true)) {
            holder.getTextView().setTypeface(null, 1);
            holder.getTextView().setTextSize(2, 15.0f);
            setBottomMargin(10.0f, holder.getTextView());
        } else if (StringsKt.equals(type, "subheading", true)) {
            holder.getTextView().setTypeface(null, 1);
            holder.getTextView().setTextSize(2, 12.0f);
            setBottomMargin(10.0f, holder.getTextView());
        } else {
            holder.getTextView().setTypeface(Typeface.DEFAULT);
            holder.getTextView().setTextSize(2, 12.0f);
            setBottomMargin(15.0f, holder.getTextView());
        }
        // Inter-word justification exists only from API 26; older devices keep the default
        // alignment.
        if (Build.VERSION.SDK_INT >= 26) {
            holder.getTextView().setJustificationMode(1);
        }
        if (((TextModel) this.items.get(iPosition)).getHasHtml()) {
            // Mode 0 selects the legacy HTML parsing mode.
            holder.getTextView().setText(Html.fromHtml(((TextModel) this.items.get(iPosition)).getData(), 0));
        } else {
            holder.getTextView().setText(((TextModel) this.items.get(iPosition)).getData());
        }
    }

    @Override
    public TermsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_terms_textview, parent, false);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(view, "from(context).inflate(R.…_textview, parent, false)");
        return new TermsViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTerm((TermsViewHolder) holder, position);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
