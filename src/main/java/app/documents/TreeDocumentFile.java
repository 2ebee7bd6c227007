/*
 * A directory in a document tree. createFile asks DocumentsContract, through the context's content
 * resolver, to create a child under this URI. It wraps the new URI with this handle as parent, or
 * returns null.
 */
package app.documents;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

class TreeDocumentFile extends DocumentFile{
    private Context context;
    private Uri uri;



    TreeDocumentFile(DocumentFile parent, Context context, Uri uri) {
        super(parent);
        this.context = context;
        this.uri = uri;
    }

    @Override
    public DocumentFile createFile(String mimeType, String name) {
        Uri result = createDocument(context, uri, mimeType, name);
        return result != null ? new TreeDocumentFile(this, context, result) : null;
    }

    private static Uri createDocument(Context context, Uri self, String mimeType, String displayName)
    {
        // Every exception is swallowed, so a failure and a null URI both reach createFile as null.
        try
        {
            ContentResolver resolver = context.getContentResolver();
            Uri childUri = DocumentsContract.createDocument(resolver, self, mimeType, displayName);
            return childUri;
        }
        catch (Exception ignored) { }

        return null;
    }

    @Override
    public Uri getUri() {
        return uri;
    }






}
