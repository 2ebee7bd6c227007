/*
 * Holds a row whose root view is itself the TextView. A layout whose root is any other type makes
 * the constructor throw ClassCastException.
 */
package app.collection;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TermsViewHolder extends RecyclerView.ViewHolder {

    private final TextView textView;

    public TermsViewHolder(View view) {
        super(view);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        this.textView = (TextView) view;
    }

    public final TextView getTextView() {
        return this.textView;
    }
}
