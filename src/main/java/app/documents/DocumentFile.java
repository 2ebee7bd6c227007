/*
 * Base for document handles. fromTreeUri turns a tree URI into its root document URI and wraps it
 * as a TreeDocumentFile, while fromSingleUri wraps a URI as given. Both factories give a null
 * parent; children made by createFile keep theirs.
 */
package app.documents;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

public abstract class DocumentFile {
    private final DocumentFile parent;

    abstract public DocumentFile createFile(String mimeType, String name);

    abstract public Uri getUri();

    DocumentFile(DocumentFile parent) {
        this.parent = parent;
    }

    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        return new TreeDocumentFile(null, context, DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri)));
    }

    public static DocumentFile fromSingleUri(Context context, Uri singleUri) {
        return new SingleDocumentFile(null, context, singleUri);
    }


}
