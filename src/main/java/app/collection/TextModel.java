/*
 * Immutable value for one paragraph of terms text, holding its style type, its content, and
 * whether that content is HTML. Equality and hashing use all three fields, and either string field
 * may be null.
 */
package app.collection;

public final class TextModel {

    private final String data;
    private final boolean hasHtml;

    private final String type;

    public TextModel(String type, String data, boolean hasHtml) {
        this.type = type;
        this.data = data;
        this.hasHtml = hasHtml;
    }

    public final String getData() {
        return this.data;
    }

    public final boolean getHasHtml() {
        return this.hasHtml;
    }

    public final String getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TextModel)) {
            return false;
        }
        TextModel textModel = (TextModel) other;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.type, textModel.type) && kotlin.jvm.internal.Intrinsics.areEqual(this.data, textModel.data) && this.hasHtml == textModel.hasHtml;
    }

    @Override
    public int hashCode() {
        String type = this.type;
        // Combines the fields as ((typeHash*31)+dataHash)*31+htmlHash, where a null string counts
        // as 0 and hasHtml counts as 1 or 0. For a null type, null data and hasHtml true, the
        // result is 1.
        int typeHash = (type == null ? 0 : type.hashCode()) * 31;
        String data = this.data;
        int dataHash = (typeHash + (data != null ? data.hashCode() : 0)) * 31;
        boolean hasHtml = this.hasHtml;
        int htmlHash = 1;
        if (!hasHtml) {
            htmlHash = hasHtml ? 1 : 0;
        }
        return dataHash + htmlHash;
    }

    @Override
    public String toString() {
        return "TextModel(type=" + this.type + ", data=" + this.data + ", hasHtml=" + this.hasHtml + ')';
    }
}
