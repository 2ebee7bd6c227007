/*
 * Holds one document URI that getUri returns unchanged. createFile always throws
 * UnsupportedOperationException, so only tree handles create children.
 */
package app.documents;

import android.content.Context;
import android.net.Uri;

class SingleDocumentFile extends DocumentFile {
    private Context context;
    private Uri uri;

    SingleDocumentFile(DocumentFile parent, Context context, Uri uri) {
        super(parent);
        this.context = context;
        this.uri = uri;
    }

    @Override
    public DocumentFile createFile(String mimeType, String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri getUri() {
        return uri;
    }


}
