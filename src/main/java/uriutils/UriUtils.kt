package uriutils

import android.net.Uri

object UriUtils {

    /** The file path of a file uri (the image picker returns file uris); empty when it has none. */
    fun getFilePath(uri: Uri): String = uri.path.orEmpty()
}
